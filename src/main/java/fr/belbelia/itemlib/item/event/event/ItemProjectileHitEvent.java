/*
 * Bukkit event wrapping a ProjectileHitEvent with the player and the found item data, passing the
 * event and its runtime class to AItemEvent.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.ProjectileHitEvent;

public class ItemProjectileHitEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final ProjectileHitEvent projectileHitEvent;

    public ItemProjectileHitEvent(Set<FoundItemData> items, Player player, ProjectileHitEvent projectileHitEvent) {
        super(items, player, projectileHitEvent.getClass(), projectileHitEvent);
        this.projectileHitEvent = projectileHitEvent;
    }

    /**
     * Returns the ProjectileHitEvent given to the constructor, under the same method name as the
     * getter of ItemProjectileLaunchEvent.
     */
    public ProjectileHitEvent getProjectileLaunchEvent() {
        return projectileHitEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
