// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player right-clicks an entity.
 */
public class PlayerInteractAtEntityEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Entity rightClicked;
    private final org.bukkit.inventory.EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractAtEntityEvent(Player who, Entity rightClicked) {
        this(who, rightClicked, org.bukkit.inventory.EquipmentSlot.HAND);
    }

    /**
     * @param hand the hand that clicked
     */
    public PlayerInteractAtEntityEvent(Player who, Entity rightClicked, org.bukkit.inventory.EquipmentSlot hand) {
        // Carries no clicked position, unlike Bukkit's, which has getClickedPosition.
        super(who);
        this.rightClicked = rightClicked;
        this.hand = hand;
    }

    /**
     * @return the hand that clicked
     */
    public org.bukkit.inventory.EquipmentSlot getHand() {
        return hand;
    }

    /**
     * @return the entity clicked
     */
    public Entity getRightClicked() {
        return rightClicked;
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
