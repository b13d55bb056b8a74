// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

/**
 * A living entity, implemented by the host.
 */
public interface LivingEntity extends Entity {
}
