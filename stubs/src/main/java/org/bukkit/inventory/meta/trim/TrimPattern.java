// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory.meta.trim;

import org.bukkit.Keyed;

/**
 * The pattern of an armour trim.
 */
public interface TrimPattern extends Keyed {
}
