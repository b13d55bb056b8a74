// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;

/**
 * Something that holds blocks at positions: a world, an edit session, a clipboard.
 */
public interface Extent {

    /**
     * @return the block at the position
     */
    BaseBlock getFullBlock(BlockVector3 position);

    /**
     * @return whether the block was set
     * @throws WorldEditException if the change is refused
     */
    boolean setBlock(BlockVector3 position, BaseBlock block) throws WorldEditException;
}
