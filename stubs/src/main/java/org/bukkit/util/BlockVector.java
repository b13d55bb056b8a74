// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.util;

/**
 * A vector naming a block position.
 */
public class BlockVector extends Vector {

    /**
     * @param x the block x
     * @param y the block y
     * @param z the block z
     */
    public BlockVector(int x, int y, int z) {
        super(x, y, z);
    }
}
