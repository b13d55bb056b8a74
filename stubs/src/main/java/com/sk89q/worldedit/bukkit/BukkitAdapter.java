// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Converts between server and WorldEdit types.
 */
public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    /**
     * @return the server world as WorldEdit sees it
     */
    public static World adapt(org.bukkit.World world) {
        return new BukkitWorld(world);
    }

    /**
     * @return the server world of a WorldEdit world, looked up by name when it is not a server world
     */
    public static org.bukkit.World adapt(World world) {
        if (world instanceof BukkitWorld bukkitWorld) {
            return bukkitWorld.getWorld();
        }
        // An unknown name gives null here; WorldEdit throws IllegalArgumentException.
        return Bukkit.getWorld(world.getName());
    }

    /**
     * @return the block position holding the location
     */
    public static BlockVector3 asBlockVector(Location location) {
        return BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
