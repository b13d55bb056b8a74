/*
 * Keeps the state of one corner drag: which area and vertex are being moved, the offset from the
 * player, the starting corner position and the latest one, which callers replace through the
 * setter as the drag goes on.
 */
package eu.jaltano.area.visualization;

import eu.jaltano.area.Area;
import eu.jaltano.area.entitydisplay.AxisAlignedAreaVertice;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Holds the state of an active corner drag operation:
 * the dragged area, its corner vertex, and tracking data for the corner position.
 */
public final class AreaCornerDragState {

    private final Area area;
    private final AxisAlignedAreaVertice vertice;
    private final Vector offsetFromPlayer;
    private final Location initialCornerPosition;
    private Location currentCornerPosition;

    public AreaCornerDragState(Area area, AxisAlignedAreaVertice vertice,
            Vector offsetFromPlayer, Location initialCornerPosition) {
        this.area = area;
        this.vertice = vertice;
        // The vector and location are cloned on the way in, so later changes to the caller's
        // objects do not move the stored positions; the initial and current positions start as two
        // separate copies.
        this.offsetFromPlayer = offsetFromPlayer.clone();
        this.currentCornerPosition = initialCornerPosition.clone();
        this.initialCornerPosition = initialCornerPosition.clone();
    }

    public Area getArea() {
        return area;
    }

    public AxisAlignedAreaVertice getVertice() {
        return vertice;
    }

    public Vector getOffsetFromPlayer() {
        return offsetFromPlayer;
    }

    public Location getInitialCornerPosition() {
        return initialCornerPosition;
    }

    public Location getCurrentCornerPosition() {
        return currentCornerPosition;
    }

    public void setCurrentCornerPosition(Location newPosition) {
        this.currentCornerPosition = newPosition.clone();
    }
}
