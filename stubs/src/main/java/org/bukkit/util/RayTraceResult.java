// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Where a ray trace hit: the position, and the block and its face when a block was hit.
 */
public class RayTraceResult {

    private final Vector hitPosition;
    private final Block hitBlock;
    private final BlockFace hitBlockFace;

    public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
        this.hitPosition = hitPosition.clone();
        this.hitBlock = hitBlock;
        this.hitBlockFace = hitBlockFace;
    }

    public Vector getHitPosition() {
        return hitPosition.clone();
    }

    public Block getHitBlock() {
        return hitBlock;
    }

    public BlockFace getHitBlockFace() {
        return hitBlockFace;
    }
}
