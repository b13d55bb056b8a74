/*
 * Describes an axis-aligned box in one world through inclusive integer min and max block
 * coordinates that subclasses supply. It offers a containment test for a Location, an overlap test
 * between two areas, and corner and edge computation handed to the vertex and edge enums. The
 * increaseMaxToIncludeMaxCornerBlock flag adds one to each max, because a block spans one unit
 * from its coordinate, so the box then covers the whole max block.
 */
package eu.jaltano.area.entitydisplay;

import eu.jaltano.area.entitydisplay.exception.WorldNotFoundException;

import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.bukkit.Location;

@RequiredArgsConstructor
public abstract class AAxisAlignedArea {

    public abstract UUID getWorldUUID();

    public abstract int getXMin();

    public abstract int getYMin();

    public abstract int getZMin();

    public abstract int getXMax();

    public abstract int getYMax();

    public abstract int getZMax();

    /**
     * Compares raw double coordinates with the integer bounds, so with xMax 10 a location at x
     * 10.5 is outside even though it lies in block 10; a different world fails before any
     * coordinate check.
     */
    public final boolean isInside(Location location) {
        return location.getWorld().getUID().equals(getWorldUUID()) && location.getX() >= getXMin() &&
               location.getX() <= getXMax() && location.getY() >= getYMin() && location.getY() <= getYMax() &&
               location.getZ() >= getZMin() && location.getZ() <= getZMax();
    }


    public final Map<AxisAlignedAreaVertice, Location> computeVertices(boolean increaseMaxToIncludeMaxCornerBlock) throws WorldNotFoundException {
        return AxisAlignedAreaVertice.computeVertices(this,
                                                      increaseMaxToIncludeMaxCornerBlock);
    }

    public final Map<AxisAlignedAreaEdge, AxisAlignedAreaEdge.LocationPair> computeEdges(boolean increaseMaxToIncludeMaxCornerBlock) throws WorldNotFoundException {
        return AxisAlignedAreaEdge.computeEdges(computeVertices(increaseMaxToIncludeMaxCornerBlock));
    }

    /**
     * Areas in different worlds never intersect; otherwise all three axis ranges must overlap.
     */
    public final boolean intersects(AAxisAlignedArea other, boolean increaseMaxToIncludeMaxCornerBlock) {
        if (!this.getWorldUUID().equals(other.getWorldUUID())) {
            return false;
        }

        // Example: A spans x 0..4 and B spans x 5..9. Without the flag, the test 4 >= 5 fails and
        // there is no overlap. With the flag, A becomes 0..5 and B 5..10, which touch at 5 and so
        // count as intersecting.
        final int toAddToMax = increaseMaxToIncludeMaxCornerBlock ? 1 : 0;

        if (!intersectsDimension(this.getXMin(), this.getXMax() + toAddToMax, other.getXMin(),
                                 other.getXMax() + toAddToMax)) {
            return false;
        }

        if (!intersectsDimension(this.getYMin(), this.getYMax() + toAddToMax, other.getYMin(),
                                 other.getYMax() + toAddToMax)) {
            return false;
        }

        return intersectsDimension(this.getZMin(), this.getZMax() + toAddToMax, other.getZMin(),
                                   other.getZMax() + toAddToMax);
    }

    /**
     * Closed intervals, so sharing only an endpoint counts as overlap.
     */
    private boolean intersectsDimension(int aMin, int aMax, int bMin, int bMax) {
        return aMin <= bMax && aMax >= bMin;
    }
}
