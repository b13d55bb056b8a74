// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * A player swaps the items of the main and off hands.
 */
public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Final here, unlike Bukkit, which has setters for both hands' items.
     */
    private final ItemStack mainHandItem;
    private final ItemStack offHandItem;
    private boolean cancelled;

    public PlayerSwapHandItemsEvent(Player who, ItemStack mainHandItem, ItemStack offHandItem) {
        super(who);
        this.mainHandItem = mainHandItem;
        this.offHandItem = offHandItem;
    }

    /**
     * @return the item going to the main hand
     */
    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    /**
     * @return the item going to the off hand
     */
    public ItemStack getOffHandItem() {
        return offHandItem;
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
