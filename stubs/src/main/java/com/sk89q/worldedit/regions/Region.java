// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

/**
 * A set of block positions; iterating gives each of them.
 */
public interface Region extends Iterable<BlockVector3> {

    /**
     * @return the lowest corner of the region's bounding box
     */
    BlockVector3 getMinimumPoint();

    /**
     * @return the highest corner of the region's bounding box
     */
    BlockVector3 getMaximumPoint();

    /**
     * @return whether the position lies in the region
     */
    boolean contains(BlockVector3 position);
}
