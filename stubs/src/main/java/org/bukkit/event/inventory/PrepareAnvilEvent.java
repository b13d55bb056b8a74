// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

/**
 * The items of an anvil change, before its result is taken.
 */
public class PrepareAnvilEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final AnvilInventory inventory;
    private final List<HumanEntity> viewers;
    /**
     * Fixed here; Bukkit lets listeners replace it with setResult.
     */
    private final ItemStack result;

    public PrepareAnvilEvent(AnvilInventory inventory, List<HumanEntity> viewers, ItemStack result) {
        this.inventory = inventory;
        this.viewers = viewers;
        this.result = result;
    }

    /**
     * @return the anvil's inventory
     */
    public AnvilInventory getInventory() {
        return inventory;
    }

    /**
     * @return the players viewing the anvil
     */
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    /**
     * @return the result item, or null
     */
    public ItemStack getResult() {
        return result;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
