package eu.jaltano.common.temporaryblock.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.temporaryblock.BlockPos;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;

import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Piston;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPhysicsEvent;

/**
 * Clears managed temporary light blocks in the extension path of a piston as soon
 * as the retracted piston becomes powered, so the piston extends over air instead
 * of over the temporary block.
 */
public class PistonTemporaryBlockListener implements Listener {

    /**
     * How many blocks ahead of the piston face a block push can move objects.
     */
    private static final int MAX_PUSH_DISTANCE = 12;

    /**
     * Removes light blocks pushed-into by a piston as soon as it is powered.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockPhysics(BlockPhysicsEvent event) {
        Block block = event.getBlock();
        Material type = block.getType();
        if (type != Material.PISTON && type != Material.STICKY_PISTON) {
            return;
        }
        if (!(block.getBlockData() instanceof Piston pistonData)) {
            return;
        }
        // An extended piston has nothing left to push, and an unpowered one will not extend, so
        // both are skipped; only a retracted piston that has just gained power clears its path.
        if (pistonData.isExtended() || (!block.isBlockPowered() && !block.isBlockIndirectlyPowered())) {
            return;
        }

        clearLightBlocksInPath(block, pistonData.getFacing());
    }

    /**
     * Clears temporary position blocks (currently light sources) along the extension
     * path of a piston, from the moving blocks up to the first air gap.
     */
    private void clearLightBlocksInPath(Block pistonBlock, BlockFace facing) {
        TemporaryBlockService temporaryBlockService = TemporaryBlockService.getInstance();
        // The loop reaches one past the push limit because the last pushed block moves into the
        // block after it, so a LIGHT there must also be cleared.
        for (int distance = 1; distance <= MAX_PUSH_DISTANCE + 1; distance++) {
            Block target = pistonBlock.getRelative(facing, distance);
            Material targetType = target.getType();
            // The first air block ends the push line: blocks beyond it are never moved, so nothing
            // past it is touched.
            if (targetType == Material.AIR || targetType == Material.VOID_AIR || targetType == Material.CAVE_AIR) {
                return;
            }
            // Non-light blocks are part of the pushed row, so the scan continues past them instead
            // of stopping.
            if (targetType != Material.LIGHT) {
                continue;
            }
            BlockPos blockPos = new BlockPos(target.getWorld().getName(), target.getX(), target.getY(), target.getZ());
            // Only light blocks this service manages are removed; LIGHT blocks not registered with
            // it are left in place.
            if (temporaryBlockService.isBlockPosManaged(blockPos)) {
                target.setType(Material.AIR);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE,
                        "Cleared LIGHT temporary block at [{0},{1},{2}] for piston extension",
                        target.getX(), target.getY(), target.getZ());
            }
        }
    }
}
