// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

/**
 * A projectile in flight, implemented by the host.
 */
public interface Projectile extends Entity {

    /**
     * @return what launched it, or null
     */
    ProjectileSource getShooter();
}
