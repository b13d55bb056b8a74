// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * A block of a world, implemented by the host.
 */
public interface Block {

    Material getType();

    void setType(Material type);

    void setBlockData(BlockData data);

    /**
     * @param applyPhysics whether neighbouring blocks are told of the change
     */
    void setBlockData(BlockData data, boolean applyPhysics);

    /**
     * @return the location of the block's lowest corner
     */
    Location getLocation();

    int getX();

    int getY();

    int getZ();

    BlockState getState();

    boolean isBlockPowered();

    boolean isBlockIndirectlyPowered();

    Block getRelative(BlockFace face);

    /**
     * @return the block at that offset from this one
     */
    Block getRelative(int modX, int modY, int modZ);

    /**
     * @return the face of this block that touches the given adjacent block, or null when they do not touch by a face
     */
    BlockFace getFace(Block block);

    org.bukkit.block.data.BlockData getBlockData();

    org.bukkit.World getWorld();

    /**
     * @return the block that many steps away towards the face
     */
    Block getRelative(BlockFace face, int distance);

    /**
     * @return true if entities can move through the block
     */
    boolean isPassable();

    /**
     * @return true for water and lava
     */
    boolean isLiquid();

    /**
     * @param applyPhysics false to skip the neighbour updates the change would cause
     */
    void setType(Material type, boolean applyPhysics);
}
