package eu.jaltano.component.portal;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;

/**
 * Utility for computing which blocks a portal touches based on its center,
 * normal, and long axis orientation.
 * <p>
 * An axis-aligned portal covers 1.8 (long) x 0.8 (short). Its footprint
 * is the set of blocks that intersect this 2D area when embedded in 3D space.
 */
public final class PortalFootprintCalculator {

    private PortalFootprintCalculator() {
    }

    /**
     * Computes the set of blocks that a portal touches.
     *
     * @param center the 3D center of the portal
     * @param normal the normal direction (perpendicular to the portal face)
     * @param longAxis the long axis direction (along the 1.8-block span)
     * @return the set of blocks the portal intersects
     */
    public static Set<Block> computeFootprintBlocks(Location center, BlockFace normal, BlockFace longAxis) {
        // BlockFace directions are unit axis vectors, so both overloads sample the same rectangle.
        return computeFootprintBlocks(center, normal.getDirection(), longAxis.getDirection());
    }

    /**
     * Computes the set of blocks that a portal touches (continuous vector version).
     * Works for both axis-aligned and diagonal orientations.
     *
     * <p>Samples a 3×3 grid (9 points) covering the portal rectangle corners,
     * edge midpoints, and center, then collects the block at each point.
     *
     * @param center the 3D center of the portal
     * @param normal the normal direction (continuous)
     * @param longAxis the long axis direction (continuous)
     * @return the set of blocks the portal intersects
     */
    public static Set<Block> computeFootprintBlocks(Location center, Vector normal, Vector longAxis) {
        // The normal and long axis must not be parallel, since their cross product would then be
        // zero and has no direction to normalize to.
        Vector shortDir = computeShortAxis(normal, longAxis);
        float halfLong = 0.9f; // 1.8 / 2
        float halfShort = 0.4f; // 0.8 / 2
        Set<Block> blocks = new HashSet<>();
        double cx = center.getX();
        double cy = center.getY();
        double cz = center.getZ();

        // 3×3 sampling grid: corners, edge midpoints, center
        float[] longSamples = {-halfLong, 0f, halfLong};
        float[] shortSamples = {-halfShort, 0f, halfShort};
        // Only 9 points are sampled, and the set merges points that fall in the same block. For
        // example, center (0.5, 64.5, 0.5) with long axis up and short axis along X gives y 63.6,
        // 64.5 and 65.4 and x 0.1, 0.5 and 0.9. That yields the blocks (0,63,0), (0,64,0) and
        // (0,65,0).
        for (float dl : longSamples) {
            for (float ds : shortSamples) {
                double x = cx + longAxis.getX() * dl + shortDir.getX() * ds;
                double y = cy + longAxis.getY() * dl + shortDir.getY() * ds;
                double z = cz + longAxis.getZ() * dl + shortDir.getZ() * ds;
                // Math.floor rather than an int cast keeps negative coordinates in the right
                // block: -0.4 maps to -1, not 0.
                blocks.add(center.getWorld().getBlockAt(
                        (int) Math.floor(x),
                        (int) Math.floor(y),
                        (int) Math.floor(z)));
            }
        }
        return blocks;
    }

    /**
     * Returns the short axis direction (perpendicular to both normal and long axis).
     * Computed as normal x longAxis (Bukkit cross product).
     */
    public static Vector computeShortAxis(BlockFace normal, BlockFace longAxis) {
        return computeShortAxis(normal.getDirection(), longAxis.getDirection());
    }

    /**
     * Returns the short axis direction (perpendicular to both normal and long axis).
     * Computed as normal x longAxis (Bukkit cross product), normalized.
     */
    public static Vector computeShortAxis(Vector normal, Vector longAxis) {
        // The order fixes the sign. Normal (0,0,1) crossed with long axis (0,1,0) gives (-1,0,0).
        // Normalizing gives diagonal inputs a unit short axis too.
        return normal.clone().getCrossProduct(longAxis).normalize();
    }
}
