// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.util.Locale;

/**
 * Block and item types: the ones the plug-in and its data name.
 */
public enum Material {
    AIR,
    GOLD_BLOCK,
    STONE_BRICKS,
    IRON_DOOR,
    WOODEN_AXE,
    POLISHED_BLACKSTONE_BUTTON,
    REDSTONE_WIRE,
    /** Powers its neighbours on the stand-in server. */
    REDSTONE_BLOCK,
    CAVE_AIR,
    VOID_AIR,
    STRUCTURE_VOID,
    WATER,
    PISTON,
    STICKY_PISTON,
    BLACK_STAINED_GLASS,
    BLUE_STAINED_GLASS,
    BROWN_STAINED_GLASS,
    CYAN_STAINED_GLASS,
    GRAY_STAINED_GLASS,
    GREEN_STAINED_GLASS,
    LIGHT_BLUE_STAINED_GLASS,
    LIGHT_GRAY_STAINED_GLASS,
    LIME_STAINED_GLASS,
    MAGENTA_STAINED_GLASS,
    ORANGE_STAINED_GLASS,
    PINK_STAINED_GLASS,
    PURPLE_STAINED_GLASS,
    RED_STAINED_GLASS,
    WHITE_STAINED_GLASS,
    YELLOW_STAINED_GLASS,
    BLACK_STAINED_GLASS_PANE,
    BLUE_STAINED_GLASS_PANE,
    BROWN_STAINED_GLASS_PANE,
    CYAN_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE,
    GREEN_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE,
    LIGHT_GRAY_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE,
    MAGENTA_STAINED_GLASS_PANE,
    ORANGE_STAINED_GLASS_PANE,
    PINK_STAINED_GLASS_PANE,
    PURPLE_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE,
    WHITE_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE,
    STONE,
    GLASS,
    BARRIER,
    PLAYER_HEAD,
    DIAMOND,
    DIAMOND_SWORD,
    STICK,
    PAPER,
    BOOK,
    CHEST,
    WHITE_CONCRETE_POWDER,
    RED_CONCRETE_POWDER,
    GREEN_CONCRETE_POWDER,
    BLUE_CONCRETE_POWDER,
    YELLOW_CONCRETE_POWDER,
    MAGENTA_CONCRETE_POWDER,
    CYAN_CONCRETE_POWDER,
    BLACK_CONCRETE_POWDER,
    GLASS_PANE,
    LIGHT,
    WHITE_CONCRETE,
    RED_CONCRETE,
    LIME_CONCRETE,
    BLUE_CONCRETE,
    YELLOW_CONCRETE,
    MAGENTA_CONCRETE,
    CYAN_CONCRETE,
    BLACK_CONCRETE,
    CLAY,
    COMPASS,
    LAVA,
    LIGHT_BLUE_CONCRETE,
    LIGHT_GRAY_CONCRETE,
    MAP,
    ARROW,
    ORANGE_CONCRETE,
    PINK_CONCRETE,
    PURPLE_CONCRETE,
    QUARTZ_BLOCK,
    QUARTZ_STAIRS,
    SMOOTH_QUARTZ,
    SMOOTH_QUARTZ_STAIRS,
    CHAIN;

    /**
     * @return whether this is a block
     */
    public boolean isBlock() {
        return this != DIAMOND && this != DIAMOND_SWORD && this != STICK && this != PAPER && this != BOOK
                && this != COMPASS && this != MAP && this != ARROW;
    }

    /**
     * @return whether this is air
     */
    public boolean isAir() {
        // CAVE_AIR and VOID_AIR count as air in Bukkit but not here.
        return this == AIR;
    }

    /**
     * @return how much damage an item of this type takes before it breaks, 0 when it does not wear out
     */
    public short getMaxDurability() {
        // Bukkit gives WOODEN_AXE 59; here it gets 0.
        return this == DIAMOND_SWORD ? (short) 1561 : 0;
    }

    /**
     * @return the most items of this type one stack holds
     */
    public int getMaxStackSize() {
        // WOODEN_AXE stacks to 64 here but to 1 in Bukkit.
        return this == DIAMOND_SWORD ? 1 : 64;
    }

    /**
     * Finds a material by its exact name.
     *
     * @return the material, or null when none has this name
     */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Finds a material by its name, with or without the "minecraft:" prefix, in any case.
     */
    public static Material matchMaterial(String name) {
        // Unlike Bukkit, non-word characters are kept here rather than stripped.
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return whether this is a block that entities cannot walk through (air, light, liquids, torches, signs,
     * buttons, pressure plates, levers and redstone wire are not)
     */
    public boolean isSolid() {
        String name = name();
        return isBlock() && !name.endsWith("AIR") && !name.equals("LIGHT") && !name.equals("STRUCTURE_VOID")
                && !name.equals("WATER") && !name.equals("LAVA") && !name.endsWith("TORCH")
                && !name.endsWith("_SIGN") && !name.endsWith("_BUTTON") && !name.endsWith("_PRESSURE_PLATE")
                && !name.equals("LEVER") && !name.equals("REDSTONE_WIRE");
    }

    /**
     * @return whether this is a full block that hides what is behind it (solid, and not glass, a
     * pane, a barrier, a chest, a piston, a head, stairs, a slab or leaves)
     */
    public boolean isOccluding() {
        String name = name();
        return isSolid() && !name.contains("GLASS") && !name.endsWith("_PANE") && !name.equals("BARRIER")
                && !name.endsWith("CHEST") && !name.endsWith("PISTON") && !name.endsWith("_HEAD")
                && !name.endsWith("_STAIRS") && !name.endsWith("_SLAB") && !name.endsWith("_LEAVES");
    }

    /**
     * @return whether this is a pre-1.13 type kept for old data
     */
    public boolean isLegacy() {
        return name().startsWith("LEGACY_");
    }

    /**
     * @return new block data of this type, in its default states
     */
    public org.bukkit.block.data.BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }
}
