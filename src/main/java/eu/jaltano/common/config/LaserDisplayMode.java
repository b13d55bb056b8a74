/*
 * Turns the laser display mode text from config into an enum value, matching names
 * case-insensitively and using DISPLAY_ENTITY for null or unrecognised input.
 */
package eu.jaltano.common.config;

import eu.jaltano.JaltaNoPlugin;

public enum LaserDisplayMode {
    PARTICLE,
    DISPLAY_ENTITY,
    BOTH;

    public static final LaserDisplayMode DEFAULT = DISPLAY_ENTITY;

    public static final String CONFIG_KEY = "laser_display_mode";

    public static LaserDisplayMode fromString(String value) {
        if (value == null) return DEFAULT;
        try {
            // Uppercasing lets "particle" or "Both" match; any other text throws, is logged as
            // severe, and gives the default.
            return LaserDisplayMode.valueOf(value.toUpperCase());
        } catch (IllegalArgumentException e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Invalid " + CONFIG_KEY + " in config: " + value + ". Defaulting to " + DEFAULT + ". Available options: PARTICLE, DISPLAY_ENTITY, BOTH.");
            return DEFAULT;
        }
    }
}
