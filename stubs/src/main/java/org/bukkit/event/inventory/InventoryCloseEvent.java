// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

/**
 * A player closes the inventory open over the screen.
 */
public class InventoryCloseEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final HumanEntity player;
    private final Inventory inventory;

    /**
     * @param player    who closes it
     * @param inventory the inventory that was open on top
     */
    public InventoryCloseEvent(HumanEntity player, Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    /**
     * @return who closes it
     */
    public HumanEntity getPlayer() {
        return player;
    }

    /**
     * @return the inventory that was open on top
     */
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
