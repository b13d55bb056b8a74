// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/**
 * A player opens an inventory.
 */
public class InventoryOpenEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final HumanEntity player;
    private final InventoryView view;
    private boolean cancelled;

    public InventoryOpenEvent(HumanEntity player, InventoryView view) {
        this.player = player;
        this.view = view;
    }

    /**
     * @return who opens it
     */
    public HumanEntity getPlayer() {
        return player;
    }

    /**
     * @return the opened view
     */
    public InventoryView getView() {
        return view;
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
