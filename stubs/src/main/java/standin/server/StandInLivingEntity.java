// Stand-in Paper server: a living entity: health, equipment, eyes and what they look at.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.RayTraceResult;

/**
 * A living entity with 20 health; it dies (is removed) when its health reaches 0.
 */
public abstract class StandInLivingEntity extends StandInEntity implements LivingEntity {

    /**
     * Every entity has a maximum health of 20 here, unlike Paper, which takes it from the max
     * health attribute.
     */
    private static final double MAX_HEALTH = 20;

    private double health = MAX_HEALTH;
    private boolean gliding;

    /**
     * @see StandInEntity#StandInEntity(StandInWorld, Location, EntityType, UUID, double, double)
     */
    protected StandInLivingEntity(StandInWorld world, Location location, EntityType type, UUID uuid, double width,
            double height) {
        super(world, location, type, uuid, width, height);
    }

    /**
     * Takes health away, unless the entity is invulnerable; at 0 it dies.
     */
    @Override
    public void damage(double amount) {
        // No EntityDamageEvent is fired here, unlike Paper, where damage goes through the game's
        // hurt handling and fires one.
        if (isInvulnerable() || isDead()) {
            return;
        }
        health = Math.max(0, health - amount);
        if (health == 0) {
            die();
        }
    }

    /**
     * What happens at 0 health: the entity is removed.
     */
    protected void die() {
        remove();
    }

    @Override
    public double getHealth() {
        return health;
    }

    /**
     * @throws IllegalArgumentException if the health is not between 0 and the maximum, 20
     */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) {
            throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + "(" + health + ")");
        }
        this.health = health;
        if (health == 0) {
            die();
        }
    }

    /**
     * Restores the full health.
     */
    protected void heal() {
        health = MAX_HEALTH;
    }

    @Override
    public abstract EntityEquipment getEquipment();

    /**
     * @return the place of the eyes, looking the same way
     */
    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    /**
     * @return how high the eyes are above the feet: 85% of the height
     */
    public double getEyeHeight() {
        return getHeight() * 0.85;
    }

    /**
     * Walks the blocks along the line of sight, from the eyes.
     *
     * @param transparent the types seen through; null means air only
     * @return the last block seen through and the first one not, or the last two blocks within the distance
     */
    @Override
    public List<Block> getLastTwoTargetBlocks(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        List<Block> seen = new ArrayList<>();
        getWorld().walkRay(eye, eye.getDirection(), Math.min(maxDistance, 120), (block, entered, at) -> {
            seen.add(block);
            if (seen.size() > 2) {
                seen.removeFirst();
            }
            Material type = block.getType();
            boolean seeThrough = transparent == null ? type.isAir() : transparent.contains(type);
            return seeThrough ? null : block;
        });
        return seen;
    }

    /**
     * @return whether it glides with wings; the stand-in has no flight, so only if set so
     */
    @Override
    public boolean isGliding() {
        return gliding;
    }

    /**
     * @param gliding whether it glides
     */
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    @Override
    public RayTraceResult rayTraceBlocks(double maxDistance, FluidCollisionMode fluidCollisionMode) {
        Location eye = getEyeLocation();
        return getWorld().rayTraceBlocks(eye, eye.getDirection(), maxDistance, fluidCollisionMode, false);
    }
}
