// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory;

/**
 * The inventory of an anvil: slot 0 left input, 1 right input, 2 result. Implemented by the host.
 */
public interface AnvilInventory extends Inventory {
}
