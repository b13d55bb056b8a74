// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

/**
 * The kinds of entity.
 */
public enum EntityType {
    /**
     * Only six kinds here; Bukkit's enum names every kind of entity.
     */
    PLAYER,
    ARMOR_STAND,
    ITEM,
    ITEM_DISPLAY,
    BLOCK_DISPLAY,
    TEXT_DISPLAY
}
