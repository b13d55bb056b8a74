// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * An entity is damaged by another entity.
 */
public class EntityDamageByEntityEvent extends EntityEvent implements Cancellable {

    /**
     * Own list and no damage, unlike Bukkit's, which extends EntityDamageEvent and uses its list.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity damager;
    private boolean cancelled;

    /**
     * @param damager the entity dealing the damage
     * @param damagee the entity damaged
     */
    public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
        super(damagee);
        this.damager = damager;
    }

    /**
     * @return the entity dealing the damage
     */
    public Entity getDamager() {
        return damager;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
