// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory;

import java.util.HashMap;

/**
 * Slots holding items, implemented by the host.
 */
public interface Inventory {

    /**
     * @return the item in the slot, or null when it is empty
     */
    ItemStack getItem(int index);

    /**
     * @return every slot, null where empty
     */
    ItemStack[] getContents();

    /**
     * Replaces every slot; missing or null entries empty their slots.
     */
    void setContents(ItemStack[] items);

    /**
     * @return the slots a player may freely put items into
     */
    ItemStack[] getStorageContents();

    /**
     * Stacks the items into the inventory.
     *
     * @return what did not fit, by the index of the argument it came from
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /**
     * Empties every slot.
     */
    void clear();

    void setItem(int index, ItemStack item);

    /**
     * @return the number of slots
     */
    int getSize();
}
