// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.util.Locale;

/**
 * Block and item types: the ones the plug-in and its data name.
 */
public enum Material {
    AIR,
    STONE,
    DIRT,
    GRASS_BLOCK,
    GLASS,
    BARRIER,
    PLAYER_HEAD,
    DIAMOND,
    DIAMOND_SWORD,
    STICK,
    PAPER,
    BOOK,
    CHEST;

    /**
     * @return whether this is a block
     */
    public boolean isBlock() {
        return this != DIAMOND && this != DIAMOND_SWORD && this != STICK && this != PAPER && this != BOOK;
    }

    /**
     * @return whether this is air
     */
    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Finds a material by its name, with or without the "minecraft:" prefix, in any case.
     */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
