// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory;

/**
 * What an inventory belongs to (a chest, a player), implemented by the host.
 */
public interface InventoryHolder {
}
