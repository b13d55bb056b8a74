// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * An item of a player breaks from wear.
 */
public class PlayerItemBreakEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();
    private final ItemStack brokenItem;

    public PlayerItemBreakEvent(Player who, ItemStack brokenItem) {
        super(who);
        this.brokenItem = brokenItem;
    }

    /**
     * @return the broken item
     */
    public ItemStack getBrokenItem() {
        return brokenItem;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
