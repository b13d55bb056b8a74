// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

/**
 * A player drags a stack over slots of an open inventory.
 */
public class InventoryDragEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final HumanEntity whoClicked;
    private final Inventory inventory;
    private boolean cancelled;

    /**
     * @param whoClicked who drags
     * @param inventory  the inventory open on top of the view
     */
    public InventoryDragEvent(HumanEntity whoClicked, Inventory inventory) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
    }

    /**
     * @return who drags
     */
    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /**
     * @return the inventory open on top of the view
     */
    public Inventory getInventory() {
        return inventory;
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
