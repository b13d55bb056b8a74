/*
 * Names the eight corners of an axis-aligned box and computes their world Locations. North is
 * minimum Z and south maximum Z, west minimum X and east maximum X, bottom minimum Y and top
 * maximum Y, which matches Minecraft's compass, where north points toward negative Z.
 */
package eu.jaltano.area.entitydisplay;

import eu.jaltano.area.entitydisplay.exception.WorldNotFoundException;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public enum AxisAlignedAreaVertice {
    NORTH_EAST_TOP,
    NORTH_EAST_BOTTOM,
    NORTH_WEST_TOP,
    NORTH_WEST_BOTTOM,
    SOUTH_EAST_TOP,
    SOUTH_EAST_BOTTOM,
    SOUTH_WEST_TOP,
    SOUTH_WEST_BOTTOM;

    public static Map<AxisAlignedAreaVertice, Location> computeVertices(AAxisAlignedArea area,
                                                                        boolean increaseMaxToIncludeMaxCornerBlock) throws WorldNotFoundException {
        int north = area.getZMin();
        // With the flag, an area from z 0 to 4 gets south at 5, so the corner lies on the far face
        // of block 4.
        int south = area.getZMax() + (increaseMaxToIncludeMaxCornerBlock ? 1 : 0);
        int west = area.getXMin();
        int east = area.getXMax() + (increaseMaxToIncludeMaxCornerBlock ? 1 : 0);
        int bottom = area.getYMin();
        int top = area.getYMax() + (increaseMaxToIncludeMaxCornerBlock ? 1 : 0);

        // The world is looked up by UUID; an unknown or unloaded world raises
        // WorldNotFoundException before any Location is built.
        World world = Bukkit.getWorld(area.getWorldUUID());

        if (world == null) {
            throw new WorldNotFoundException(area.getWorldUUID());
        }

        // Map.of returns an immutable map holding all eight corners.
        return Map.of(NORTH_EAST_BOTTOM, new Location(world, east, bottom, north),
                      NORTH_EAST_TOP, new Location(world, east, top, north),
                      NORTH_WEST_BOTTOM, new Location(world, west, bottom, north),
                      NORTH_WEST_TOP, new Location(world, west, top, north),
                      SOUTH_EAST_BOTTOM, new Location(world, east, bottom, south),
                      SOUTH_EAST_TOP, new Location(world, east, top, south),
                      SOUTH_WEST_BOTTOM, new Location(world, west, bottom, south),
                      SOUTH_WEST_TOP, new Location(world, west, top, south));
    }
}
