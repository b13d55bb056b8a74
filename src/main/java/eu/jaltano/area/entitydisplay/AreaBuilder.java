/*
 * Turns two corner Locations into a BlockAxisAlignedArea with inclusive block bounds, after
 * optional validation. Corners in different worlds always raise an error. The per-axis min and max
 * are then taken from the block coordinates, so the corners may come in any order unless the
 * caller asks for strict ordering. Two optional checks reject corners not given as min then max,
 * and areas that are flat on an axis. The context string is only passed into the errors.
 */
package eu.jaltano.area.entitydisplay;

import eu.jaltano.area.entitydisplay.exception.AreaCornersWorldDiffersError;
import eu.jaltano.area.entitydisplay.exception.AreaCornersWronglyOrderedError;
import eu.jaltano.area.entitydisplay.exception.AreaNoDepthError;

import org.bukkit.Location;

public class AreaBuilder {

    private static AreaBuilder INSTANCE;

    public static AreaBuilder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaBuilder();
        }
        return INSTANCE;
    }

    private AreaBuilder() {
    }

    public BlockAxisAlignedArea buildArea(String context, Location firstCorner, Location oppositeCorner,
                                          boolean throwIfCornersAreNotMinMax,
                                          boolean throwIfNoVolume) throws AreaCornersWorldDiffersError,
            AreaCornersWronglyOrderedError,
            AreaNoDepthError {
        // Checked first, so the built area carries the single world UUID taken from the first
        // corner.
        if (!firstCorner.getWorld().equals(oppositeCorner.getWorld())) {
            //throws error if first and second corner are not in the same world
            throw new AreaCornersWorldDiffersError(firstCorner, oppositeCorner);
        }

        // Block coordinates floor the doubles: x 3.7 and -0.2 give blocks 3 and -1, so xMin is -1
        // and xMax is 3.
        final int xMin = Math.min(firstCorner.getBlockX(), oppositeCorner.getBlockX());
        final int yMin = Math.min(firstCorner.getBlockY(), oppositeCorner.getBlockY());
        final int zMin = Math.min(firstCorner.getBlockZ(), oppositeCorner.getBlockZ());
        final int xMax = Math.max(firstCorner.getBlockX(), oppositeCorner.getBlockX());
        final int yMax = Math.max(firstCorner.getBlockY(), oppositeCorner.getBlockY());
        final int zMax = Math.max(firstCorner.getBlockZ(), oppositeCorner.getBlockZ());

        if (throwIfCornersAreNotMinMax) {
            checkCornersAreaRealMinMax(context, firstCorner, oppositeCorner, xMin, yMin, zMin, xMax, yMax, zMax);
        }

        if (throwIfNoVolume) {
            checkVolumeGreaterThanZero(context, firstCorner, oppositeCorner, xMin, xMax, yMin, yMax, zMin, zMax);
        }

        return new BlockAxisAlignedArea(firstCorner.getWorld().getUID(), xMin, yMin, zMin, xMax, yMax, zMax);
    }

    /**
     * Passes only if the first corner is the minimum on every axis and the opposite corner the
     * maximum; first (5,0,0) with opposite (2,3,3) fails because xMin is 2, not 5.
     */
    private static void checkCornersAreaRealMinMax(String context, Location firstCorner, Location oppositeCorner,
                                                   int xMin, int yMin, int zMin, int xMax, int yMax, int zMax) throws AreaCornersWronglyOrderedError {
        if (xMin != firstCorner.getBlockX() ||
            yMin != firstCorner.getBlockY() ||
            zMin != firstCorner.getBlockZ()) {
            throw new AreaCornersWronglyOrderedError(firstCorner, oppositeCorner, context);
        }

        if (xMax != oppositeCorner.getBlockX() ||
            yMax != oppositeCorner.getBlockY() ||
            zMax != oppositeCorner.getBlockZ()) {
            throw new AreaCornersWronglyOrderedError(firstCorner, oppositeCorner, context);
        }
    }

    private static void checkVolumeGreaterThanZero(String context, Location firstCorner,
                                                   Location oppositeCorner, int xMin, int xMax, int yMin, int yMax,
                                                   int zMin,
                                                   int zMax) throws AreaNoDepthError {
        // Only the first flat axis in X, Y, Z order is reported, even if several are flat. Since
        // the bounds are inclusive, min equal to max means the area is one block thick, and this
        // check still treats that as no depth.
        String axisWithNoDepth = null;
        if (xMin == xMax) {
            axisWithNoDepth = "X";
        } else if (yMin == yMax) {
            axisWithNoDepth = "Y";
        } else if (zMin == zMax) {
            axisWithNoDepth = "Z";
        }

        if (axisWithNoDepth != null) {
            throw new AreaNoDepthError(context, firstCorner, oppositeCorner, axisWithNoDepth);
        }
    }
}
