package eu.jaltano.multilevelrace.service;

import eu.jaltano.multilevelrace.layout.Footprint;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;

/**
 * Helper for opening/closing the per-copy SAS door.
 *
 * <p>The door state is set through the {@link Openable} BlockData interface on every block along the footprint's x range, at the footprint's lowest y and z.
 */
public final class SasDoorHelper {

    private SasDoorHelper() {
    }

    /**
     * Open or close every {@link Openable} block along the door footprint's x range.
     */
    public static void setSasDoorOpen(Footprint doorFootprint, boolean open) {
        World world = Bukkit.getWorld(doorFootprint.worldUuid());
        // An unloaded world makes this a silent no-op.
        if (world == null) {
            return;
        }
        int y = doorFootprint.y1();
        int z = doorFootprint.z1();
        // Only one row is touched, at y1 and z1, with x1 and x2 inclusive; other y and z values in
        // the footprint are ignored.
        for (int x = doorFootprint.x1(); x <= doorFootprint.x2(); x++) {
            Block block = world.getBlockAt(x, y, z);
            BlockData data = block.getBlockData();
            if (data instanceof Openable openable) {
                openable.setOpen(open);
                // The modified data must be written back, because changing the BlockData copy
                // alone does not alter the block.
                block.setBlockData(openable);
            }
        }
    }
}
