// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The box between two corner blocks, both included, given in any order.
 */
public class CuboidRegion implements Region {

    private final BlockVector3 min;
    private final BlockVector3 max;

    /**
     * @param world the world the box lies in; the region keeps the box only
     */
    public CuboidRegion(World world, BlockVector3 pos1, BlockVector3 pos2) {
        this(pos1, pos2);
    }

    /**
     * @param pos1 one corner
     * @param pos2 the opposite corner
     */
    public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
        this.min = pos1.getMinimum(pos2);
        this.max = pos1.getMaximum(pos2);
    }

    @Override
    public BlockVector3 getMinimumPoint() {
        return min;
    }

    @Override
    public BlockVector3 getMaximumPoint() {
        return max;
    }

    @Override
    public boolean contains(BlockVector3 position) {
        return position.getX() >= min.getX() && position.getX() <= max.getX()
                && position.getY() >= min.getY() && position.getY() <= max.getY()
                && position.getZ() >= min.getZ() && position.getZ() <= max.getZ();
    }

    /**
     * Gives the positions x first, then z, then y.
     */
    @Override
    public Iterator<BlockVector3> iterator() {
        return new Iterator<>() {
            private int x = min.getX();
            private int y = min.getY();
            private int z = min.getZ();

            @Override
            public boolean hasNext() {
                return y <= max.getY();
            }

            @Override
            public BlockVector3 next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                BlockVector3 position = BlockVector3.at(x, y, z);
                if (++x > max.getX()) {
                    x = min.getX();
                    if (++z > max.getZ()) {
                        z = min.getZ();
                        y++;
                    }
                }
                return position;
            }
        };
    }
}
