// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory;

/**
 * The slots an entity wears or holds items in.
 */
public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
