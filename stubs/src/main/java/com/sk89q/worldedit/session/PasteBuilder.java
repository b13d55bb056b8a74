// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;

/**
 * Builds the paste of a clipboard: its origin lands on the target position, every other block
 * keeps its offset from the origin.
 */
public class PasteBuilder {

    private final Clipboard clipboard;
    private final Extent targetExtent;
    private BlockVector3 to = BlockVector3.at(0, 0, 0);
    private boolean copyEntities;
    private boolean copyBiomes;
    private boolean ignoreAirBlocks;

    PasteBuilder(ClipboardHolder holder, Extent targetExtent) {
        this.clipboard = holder.getClipboard();
        this.targetExtent = targetExtent;
    }

    /**
     * Sets the position that receives the clipboard's origin.
     */
    public PasteBuilder to(BlockVector3 to) {
        this.to = to;
        return this;
    }

    /**
     * Sets whether entities are pasted too. The stand-in clipboards hold none.
     */
    public PasteBuilder copyEntities(boolean copyEntities) {
        this.copyEntities = copyEntities;
        return this;
    }

    /**
     * Sets whether biomes are pasted too. The stand-in clipboards hold none.
     */
    public PasteBuilder copyBiomes(boolean copyBiomes) {
        this.copyBiomes = copyBiomes;
        return this;
    }

    /**
     * Sets whether the clipboard's air leaves the target's blocks in place.
     */
    public PasteBuilder ignoreAirBlocks(boolean ignoreAirBlocks) {
        this.ignoreAirBlocks = ignoreAirBlocks;
        return this;
    }

    /**
     * @return the paste operation
     */
    public Operation build() {
        BlockVector3 target = to;
        boolean skipAir = ignoreAirBlocks;
        return () -> {
            BlockVector3 origin = clipboard.getOrigin();
            for (BlockVector3 position : clipboard.getRegion()) {
                BaseBlock block = clipboard.getFullBlock(position);
                if (!(skipAir && block.isAir())) {
                    targetExtent.setBlock(position.subtract(origin).add(target), block);
                }
            }
            return null;
        };
    }

    @Override
    public String toString() {
        return "PasteBuilder{to=" + to + ", entities=" + copyEntities + ", biomes=" + copyBiomes
                + ", ignoreAir=" + ignoreAirBlocks + '}';
    }
}
