// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * A player clicks a slot of an open inventory.
 */
public class InventoryClickEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final HumanEntity whoClicked;
    private final ItemStack currentItem;
    private final org.bukkit.inventory.Inventory inventory;
    private final org.bukkit.inventory.Inventory clickedInventory;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity whoClicked, ItemStack currentItem) {
        // Leaves both inventories null, so getInventory gives null here; in Bukkit it is always
        // the view's top inventory.
        this(whoClicked, null, null, currentItem);
    }

    /**
     * @param whoClicked       who clicked
     * @param inventory        the inventory open on top of the view
     * @param clickedInventory the inventory of the clicked slot (the top one or the player's own)
     * @param currentItem      the item in the clicked slot, or null
     */
    public InventoryClickEvent(HumanEntity whoClicked, org.bukkit.inventory.Inventory inventory, org.bukkit.inventory.Inventory clickedInventory, ItemStack currentItem) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.clickedInventory = clickedInventory;
        this.currentItem = currentItem;
    }

    /**
     * @return the inventory open on top of the view
     */
    public org.bukkit.inventory.Inventory getInventory() {
        return inventory;
    }

    /**
     * @return the inventory of the clicked slot, or null for a click outside the inventories
     */
    public org.bukkit.inventory.Inventory getClickedInventory() {
        return clickedInventory;
    }

    /**
     * @return who clicked
     */
    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /**
     * @return the item in the clicked slot, or null
     */
    public ItemStack getCurrentItem() {
        return currentItem;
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
