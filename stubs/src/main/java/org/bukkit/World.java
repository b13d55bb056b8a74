// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.util.UUID;

/**
 * A world of the server, implemented by the host.
 */
public interface World extends org.bukkit.generator.WorldInfo {

    String getName();

    UUID getUID();

    java.util.List<org.bukkit.entity.Player> getPlayers();

    java.util.List<org.bukkit.entity.Entity> getEntities();

    /**
     * Drops the item at the location, as an item entity.
     */
    org.bukkit.entity.Item dropItem(Location location, org.bukkit.inventory.ItemStack item);

    org.bukkit.block.Block getBlockAt(Location location);

    /**
     * @return the entities whose bounding box meets the box of these half sizes around the location
     */
    java.util.Collection<org.bukkit.entity.Entity> getNearbyEntities(Location location, double x, double y, double z);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    /**
     * Spawns an entity of the class, handing it to the function before it is added to the world.
     */
    <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> clazz, java.util.function.Consumer<? super T> function);

    Chunk getChunkAt(Location location);

    /**
     * @return the entity of this world with that id, or null
     */
    org.bukkit.entity.Entity getEntity(UUID uuid);

    /**
     * @return the first block hit by a ray from the start along the direction, or null within the distance
     */
    org.bukkit.util.RayTraceResult rayTraceBlocks(Location start, org.bukkit.util.Vector direction, double maxDistance,
            FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks);

    <T> void spawnParticle(Particle particle, Location location, int count, T data);

    int getMinHeight();

    int getMaxHeight();

    /**
     * Plays a sound heard by the players near the location.
     */
    void playSound(Location location, Sound sound, float volume, float pitch);

    org.bukkit.block.Block getBlockAt(int x, int y, int z);

    Chunk getChunkAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    Chunk[] getLoadedChunks();

    Location getSpawnLocation();

    /**
     * @return the entities whose bounding box meets the given box
     */
    java.util.Collection<org.bukkit.entity.Entity> getNearbyEntities(org.bukkit.util.BoundingBox boundingBox);
}
