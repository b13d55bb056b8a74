// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.util.SideEffectSet;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A batch of block changes to one world. Changes are kept and read back from the batch, and
 * written to the world, in the order they were made, when the session is closed.
 */
public class EditSession implements Extent, AutoCloseable {

    private final World world;
    private final Map<BlockVector3, BaseBlock> pending = new LinkedHashMap<>();
    private SideEffectSet sideEffects = SideEffectSet.defaults();

    EditSession(World world) {
        this.world = world;
    }

    /**
     * Sets what the changes trigger when they are written.
     */
    public void setSideEffectApplier(SideEffectSet sideEffects) {
        this.sideEffects = sideEffects;
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        BaseBlock changed = pending.get(position);
        return changed != null ? changed : world.getFullBlock(position);
    }

    @Override
    public boolean setBlock(BlockVector3 position, BaseBlock block) throws WorldEditException {
        // A later change of the same position replaces the earlier one but keeps its place.
        pending.put(position, block);
        return true;
    }

    /**
     * Sets every block of the region.
     *
     * @return the number of blocks set
     */
    public int setBlocks(Region region, BaseBlock block) throws WorldEditException {
        int count = 0;
        for (BlockVector3 position : region) {
            if (setBlock(position, block)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Writes the pending changes to the world.
     */
    @Override
    public void close() {
        // Nothing is kept for undo here, unlike WorldEdit.
        for (Map.Entry<BlockVector3, BaseBlock> change : pending.entrySet()) {
            world.setBlock(change.getKey(), change.getValue(), sideEffects);
        }
        pending.clear();
    }
}
