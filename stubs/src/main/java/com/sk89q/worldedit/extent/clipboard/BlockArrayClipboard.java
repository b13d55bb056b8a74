// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockTypes;

/**
 * A clipboard holding one block for each position of its region's bounding box, air until set.
 * The origin starts at the region's lowest corner.
 */
public class BlockArrayClipboard implements Clipboard {

    private static final BaseBlock AIR = BlockTypes.AIR.getDefaultState().toBaseBlock();

    private final Region region;
    private final BlockVector3 min;
    private final int width;
    private final int height;
    private final int length;
    /**
     * This stub keeps blocks only, unlike WorldEdit's clipboard, which also stores entities and
     * biomes.
     */
    private final BaseBlock[] blocks;
    private BlockVector3 origin;

    public BlockArrayClipboard(Region region) {
        this.region = region;
        this.min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        this.width = max.getX() - min.getX() + 1;
        this.height = max.getY() - min.getY() + 1;
        this.length = max.getZ() - min.getZ() + 1;
        this.blocks = new BaseBlock[Math.multiplyExact(Math.multiplyExact(width, height), length)];
        this.origin = min;
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public BlockVector3 getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        int index = indexOf(position);
        if (index < 0 || blocks[index] == null) {
            return AIR;
        }
        return blocks[index];
    }

    /**
     * @return false, leaving the clipboard unchanged, for a position outside the region
     */
    @Override
    public boolean setBlock(BlockVector3 position, BaseBlock block) {
        int index = indexOf(position);
        if (index < 0 || !region.contains(position)) {
            return false;
        }
        blocks[index] = block;
        return true;
    }

    private int indexOf(BlockVector3 position) {
        int x = position.getX() - min.getX();
        int y = position.getY() - min.getY();
        int z = position.getZ() - min.getZ();
        if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= length) {
            return -1;
        }
        return (y * length + z) * width + x;
    }
}
