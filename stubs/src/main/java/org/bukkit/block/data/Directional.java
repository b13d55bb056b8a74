// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

/**
 * Block data facing one way.
 */
public interface Directional extends BlockData {

    /**
     * @return the face it looks to
     */
    BlockFace getFacing();

    void setFacing(BlockFace facing);

    /**
     * @return the faces it may look to
     */
    java.util.Set<BlockFace> getFaces();
}
