/*
 * Checked exception for an area with no volume along one axis. Both constructors pass their values
 * to one static message builder, so the text has the same form whether the corners come as
 * Locations or as raw doubles.
 */
package eu.jaltano.area.entitydisplay.exception;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

public class AreaNoDepthError extends Exception {

    /**
     * Uses block coordinates, so fractional positions are floored first: a corner at X 3.7 is
     * reported as 3.0.
     */
    public AreaNoDepthError(final String areaType, final Location firstCorner, final Location oppositeCorner, final String axisWithNoDepth) {
        super(getMessage(areaType, firstCorner.getBlockX(), firstCorner.getBlockY(), firstCorner.getBlockZ(), oppositeCorner.getBlockX(), oppositeCorner.getBlockY(), oppositeCorner.getBlockZ(), axisWithNoDepth));
    }

    /**
     * Keeps the given doubles unrounded, so X 3.7 appears as 3.7.
     */
    public AreaNoDepthError(final String areaType, final double firstCornerX, final double firstCornerY, final double firstCornerZ, final double oppositeCornerX, final double oppositeCornerY, final double oppositeCornerZ, final String axisWithNoDepth) {
        super(getMessage(areaType, firstCornerX, firstCornerY, firstCornerZ, oppositeCornerX, oppositeCornerY, oppositeCornerZ, axisWithNoDepth));
    }

    @NotNull
    private static String getMessage(String areaType, double firstCornerX, double firstCornerY, double firstCornerZ, double oppositeCornerX, double oppositeCornerY, double oppositeCornerZ, String axisWithNoDepth) {
        // Coordinates are joined by commas with no spaces, such as 1.0,64.0,2.0.
        return "The " + areaType + " has no volume. "
                + "An area cannot be built with corners in the same " + axisWithNoDepth + " axis. "
                + "First corner: " + firstCornerX + "," + firstCornerY + "," + firstCornerZ
                + " opposite corner: " + oppositeCornerX + "," + oppositeCornerY + "," + oppositeCornerZ;
    }

}
