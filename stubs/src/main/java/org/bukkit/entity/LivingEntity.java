// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

/**
 * A living entity, implemented by the host.
 */
public interface LivingEntity extends Entity, org.bukkit.projectiles.ProjectileSource {

    /**
     * Hurts the entity.
     *
     * @param amount the damage, in half hearts
     */
    void damage(double amount);

    double getHealth();

    void setHealth(double health);

    org.bukkit.inventory.EntityEquipment getEquipment();

    /**
     * @return the location of the entity's eyes
     */
    org.bukkit.Location getEyeLocation();

    /**
     * @return the last two blocks along the line of sight, the targeted block last
     */
    java.util.List<org.bukkit.block.Block> getLastTwoTargetBlocks(java.util.Set<org.bukkit.Material> transparent, int maxDistance);

    /**
     * @return true while the entity glides with elytra
     */
    boolean isGliding();

    /**
     * Traces the blocks along the line of sight.
     *
     * @param maxDistance     how far to look
     * @param fluidCollisionMode how fluids stop the ray
     * @return the block hit, or null
     */
    org.bukkit.util.RayTraceResult rayTraceBlocks(double maxDistance, org.bukkit.FluidCollisionMode fluidCollisionMode);
}
