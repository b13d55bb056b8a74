// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

/**
 * Particle effects: the ones the plug-in shows.
 */
public enum Particle {
    REDSTONE,
    LAVA,
    SMOKE_LARGE,
    PORTAL,
    END_ROD;

    /**
     * The colour and size of a dust particle ({@link #REDSTONE}).
     */
    public static class DustOptions {

        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }

        @Override
        public String toString() {
            return "DustOptions{color=" + color + ",size=" + size + "}";
        }
    }
}
