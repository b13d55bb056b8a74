// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * An item is put in an enchanting table, before the offers show.
 */
public class PrepareItemEnchantEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Player enchanter;
    private final ItemStack item;
    private boolean cancelled;

    public PrepareItemEnchantEvent(Player enchanter, ItemStack item) {
        this.enchanter = enchanter;
        this.item = item;
    }

    /**
     * @return the player at the table
     */
    public Player getEnchanter() {
        return enchanter;
    }

    /**
     * @return the item to enchant
     */
    public ItemStack getItem() {
        return item;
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
