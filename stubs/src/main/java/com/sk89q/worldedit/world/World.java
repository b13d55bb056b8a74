// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.SideEffectSet;
import com.sk89q.worldedit.world.block.BaseBlock;

/**
 * A world as WorldEdit sees it.
 */
public interface World extends Extent {

    /**
     * @return the world's name
     */
    String getName();

    /**
     * Sets a block straight into the world.
     *
     * @param sideEffects what the change triggers around it
     * @return whether the block was set
     */
    boolean setBlock(BlockVector3 position, BaseBlock block, SideEffectSet sideEffects);
}
