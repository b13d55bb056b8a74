// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Blocks copied from a region, in the region's own coordinates, with an origin: the position that
 * lands on the paste target.
 */
public interface Clipboard extends Extent {

    /**
     * @return the region the blocks fill
     */
    Region getRegion();

    /**
     * @return the origin
     */
    BlockVector3 getOrigin();

    /**
     * Sets the origin.
     */
    void setOrigin(BlockVector3 origin);
}
