// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.projectiles;

/**
 * Something that launches projectiles, such as a living entity.
 */
public interface ProjectileSource {
}
