// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

/**
 * The material of an armour trim (its colour).
 */
public interface TrimMaterial extends Keyed {
}
