package eu.jaltano.common.util;

import org.bukkit.block.Block;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;

/**
 * Redstone helpers.
 */
public final class RedstoneUtils {

    private RedstoneUtils() {
    }

    /**
     * Sets the power level of a block that carries one, such as redstone wire, without physics so
     * that the neighbours do not recompute it at once. Other blocks are left as they are.
     *
     * @param block the block
     * @param power the level, 0 to 15
     */
    public static void powerBlock(Block block, byte power) {
        BlockData blockData = block.getBlockData();
        // Blocks without a power level are left unchanged, and no error is raised.
        if (blockData instanceof AnaloguePowerable powerable) {
            powerable.setPower(power);
            // Without physics, neighbours are not updated, so the level stays until something else
            // updates the block.
            block.setBlockData(powerable, false);
        }
    }
}
