// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/**
 * An item lying in the world, implemented by the host.
 */
public interface Item extends Entity {

    ItemStack getItemStack();
}
