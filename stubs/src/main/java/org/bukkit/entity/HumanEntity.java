// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

/**
 * A human entity (a player), implemented by the host.
 */
public interface HumanEntity extends LivingEntity {
}
