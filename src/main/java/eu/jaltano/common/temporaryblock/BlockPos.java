package eu.jaltano.common.temporaryblock;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Immutable block position: world name and block coordinates. Used as a map key, so two positions
 * of the same block are equal.
 */
public record BlockPos(String worldName, int x, int y, int z) {

    /**
     * @param location a location; its world must be set
     * @return the position of the block holding this location
     */
    public static BlockPos of(Location location) {
        // Block coordinates are floored, so x -0.5 falls in block -1.
        return new BlockPos(location.getWorld().getName(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * @return the location of the block's corner, or null when the world is not loaded
     */
    public Location toLocation() {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }
        // This is the block's lower corner; its centre is 0.5 further on each axis.
        return new Location(world, x, y, z);
    }

    /**
     * @return the key of the chunk holding this block
     */
    public ChunkKey toChunkKey() {
        // The shift floors the division by 16: x -1 is in chunk -1 and x 17 in chunk 1, where -1 /
        // 16 would give 0.
        return new ChunkKey(worldName, x >> 4, z >> 4);
    }
}
