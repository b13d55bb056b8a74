// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/**
 * A display entity showing an item, implemented by the host.
 */
public interface ItemDisplay extends Display {

    void setItemStack(ItemStack item);
}
