package eu.jaltano.area;

import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.NoAreaFoundException;

import org.bukkit.Location;

/**
 * A box of an area that a player wins by leaving the area through it (victory mode
 * DETECTION_VICTORY_AREA). Entering the area through it does not start a run.
 */
public class VictoryArea {

    /**
     * Both corners lie in the parent's world and are sorted per axis.
     */
    private final Location min;
    private final Location max;

    /**
     * Builds a victory area from two opposite corners given in any order.
     *
     * @param parent       the area the victory area belongs to
     * @param firstCorner  a corner
     * @param secondCorner the opposite corner
     * @throws NoAreaFoundException     if there is no parent area or the box lies outside it
     * @throws AreaTooSmallException    if the box is flat on an axis
     * @throws AreaCrossWorldsException if a corner is not in the parent area's world
     */
    public VictoryArea(Area parent, Location firstCorner, Location secondCorner) throws NoAreaFoundException, AreaTooSmallException, AreaCrossWorldsException {
        if (parent == null) {
            throw new NoAreaFoundException();
        }
        // Checked before the corners are built. A corner without a world passes.
        if (!isInWorldOf(firstCorner, parent) || !isInWorldOf(secondCorner, parent)) {
            throw new AreaCrossWorldsException();
        }
        // The parent's world is used for both corners, so a corner without a world gets it here.
        this.min = new Location(parent.getAreaWorld(),
                Math.min(firstCorner.getX(), secondCorner.getX()),
                Math.min(firstCorner.getY(), secondCorner.getY()),
                Math.min(firstCorner.getZ(), secondCorner.getZ()));
        this.max = new Location(parent.getAreaWorld(),
                Math.max(firstCorner.getX(), secondCorner.getX()),
                Math.max(firstCorner.getY(), secondCorner.getY()),
                Math.max(firstCorner.getZ(), secondCorner.getZ()));
        if (min.getX() == max.getX() || min.getY() == max.getY() || min.getZ() == max.getZ()) {
            throw new AreaTooSmallException();
        }
        // The box must share at least a point with the parent area.
        if (min.getX() > parent.getMaxX() || max.getX() < parent.getMinX()
                || min.getY() > parent.getMaxY() || max.getY() < parent.getMinY()
                || min.getZ() > parent.getMaxZ() || max.getZ() < parent.getMinZ()) {
            // Partial overlap is enough. With the parent's x from 0 to 10, a box from 8 to 14 is
            // accepted, and so is one touching only at x = 10.
            throw new NoAreaFoundException();
        }
    }

    /**
     * A corner without a world is taken as lying in the parent's world.
     */
    private static boolean isInWorldOf(Location corner, Area parent) {
        // The parent's world must not be null.
        return corner.getWorld() == null || corner.getWorld().getUID().equals(parent.getAreaWorld().getUID());
    }

    /**
     * @return the minimum corner
     */
    public Location getMin() {
        return min;
    }

    /**
     * @return the maximum corner
     */
    public Location getMax() {
        return max;
    }

    /**
     * @param location the location to test
     * @return true if the location lies in the victory area, bounds included
     */
    public boolean containsLocation(Location location) {
        // Bounds are included, and the same world rule as for areas applies.
        return AArea.containsLocation(location, min, max);
    }
}
