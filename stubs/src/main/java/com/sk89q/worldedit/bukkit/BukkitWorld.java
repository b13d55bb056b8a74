// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.SideEffect;
import com.sk89q.worldedit.util.SideEffectSet;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;

/**
 * A server world seen by WorldEdit: its blocks are read and written through the server's blocks
 * and block data. Two instances of the same world are equal.
 */
public class BukkitWorld implements World {

    private final org.bukkit.World world;

    public BukkitWorld(org.bukkit.World world) {
        this.world = world;
    }

    /**
     * @return the server world
     */
    public org.bukkit.World getWorld() {
        return world;
    }

    @Override
    public String getName() {
        return world.getName();
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        return new BaseBlock(blockAt(position).getBlockData().getAsString());
    }

    @Override
    public boolean setBlock(BlockVector3 position, BaseBlock block) {
        return setBlock(position, block, SideEffectSet.defaults());
    }

    /**
     * Block physics run when the NEIGHBORS side effect applies.
     */
    @Override
    public boolean setBlock(BlockVector3 position, BaseBlock block, SideEffectSet sideEffects) {
        // Only NEIGHBORS is honoured here, as the physics flag; WorldEdit applies other side
        // effects too.
        blockAt(position).setBlockData(Bukkit.createBlockData(block.getAsString()), sideEffects.shouldApply(SideEffect.NEIGHBORS));
        return true;
    }

    private Block blockAt(BlockVector3 position) {
        return world.getBlockAt(new Location(world, position.getX(), position.getY(), position.getZ()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BukkitWorld other && world.getUID().equals(other.world.getUID());
    }

    @Override
    public int hashCode() {
        return world.getUID().hashCode();
    }
}
