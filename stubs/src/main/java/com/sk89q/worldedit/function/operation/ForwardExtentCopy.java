// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Copies the blocks of a region from one extent to another: the region's lowest corner lands on
 * the given position, the other blocks keep their offset from it.
 */
public class ForwardExtentCopy implements Operation {

    private final Extent source;
    private final Region region;
    private final Extent destination;
    private final BlockVector3 to;
    private boolean copyingEntities = true;
    private boolean copyingBiomes;

    public ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) {
        this.source = source;
        this.region = region;
        this.destination = destination;
        this.to = to;
    }

    /**
     * Sets whether entities are copied too. The stand-in worlds keep no entities for WorldEdit,
     * so only blocks are ever copied.
     */
    public void setCopyingEntities(boolean copyingEntities) {
        this.copyingEntities = copyingEntities;
    }

    /**
     * Sets whether biomes are copied too. The stand-in worlds have no biomes, so only blocks are
     * ever copied.
     */
    public void setCopyingBiomes(boolean copyingBiomes) {
        this.copyingBiomes = copyingBiomes;
    }

    @Override
    public Operation resume() throws WorldEditException {
        BlockVector3 from = region.getMinimumPoint();
        for (BlockVector3 position : region) {
            destination.setBlock(position.subtract(from).add(to), source.getFullBlock(position));
        }
        return null;
    }

    @Override
    public String toString() {
        return "ForwardExtentCopy{region min=" + region.getMinimumPoint() + ", to=" + to
                + ", entities=" + copyingEntities + ", biomes=" + copyingBiomes + '}';
    }
}
