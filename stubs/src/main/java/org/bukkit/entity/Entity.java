// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * An entity of a world, implemented by the host.
 */
public interface Entity extends CommandSender, org.bukkit.metadata.Metadatable {

    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    EntityType getType();

    List<Entity> getPassengers();

    boolean isInsideVehicle();

    boolean isDead();

    /**
     * Removes the entity from its world.
     */
    void remove();

    /**
     * @param persistent whether the entity is saved with its chunk
     */
    void setPersistent(boolean persistent);

    boolean addScoreboardTag(String tag);

    java.util.Set<String> getScoreboardTags();

    boolean teleport(Location location);

    boolean teleport(Location location, org.bukkit.event.player.PlayerTeleportEvent.TeleportCause cause);

    /**
     * Turns the entity where it stands, which the host does for an entity carrying passengers too.
     */
    void setRotation(float yaw, float pitch);

    org.bukkit.util.BoundingBox getBoundingBox();

    void setFireTicks(int ticks);

    void setVelocity(org.bukkit.util.Vector velocity);

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);

    void setGravity(boolean gravity);

    void setInvulnerable(boolean invulnerable);

    void setGlowing(boolean glowing);

    /**
     * @return whether the entity is alive and still in its world
     */
    boolean isValid();

    /**
     * @return the entity's numeric id, unique while the server runs
     */
    int getEntityId();

    /**
     * Mounts the entity on this one.
     *
     * @return false if it could not be mounted
     */
    boolean addPassenger(Entity passenger);

    /**
     * @return the entity's motion, in blocks per tick
     */
    org.bukkit.util.Vector getVelocity();

    /**
     * @return true when the entity stands on a block
     */
    boolean isOnGround();

    /**
     * @return true when the entity is in water
     */
    boolean isInWater();

    /**
     * @param distance how far the entity counts as having fallen
     */
    void setFallDistance(float distance);
}
