// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

/**
 * Whether a ray trace stops on fluids.
 */
public enum FluidCollisionMode {
    /**
     * Bukkit also has SOURCE_ONLY and ALWAYS.
     */
    NEVER
}
