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
}
