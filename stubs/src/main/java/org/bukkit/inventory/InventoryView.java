// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory;

/**
 * What a player sees with an inventory open: the opened inventory on top, their own below. Implemented by the host.
 */
public interface InventoryView {

    /**
     * @return the opened inventory
     */
    Inventory getTopInventory();
}
