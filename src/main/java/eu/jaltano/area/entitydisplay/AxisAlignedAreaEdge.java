/*
 * Names the twelve edges of an axis-aligned box, each as a start vertex, an end vertex and a glow
 * color, and turns a vertex-to-Location table into an edge-to-segment table. Four vertical edges
 * join the bottom and top of each corner column, and eight horizontal edges run around the bottom
 * and top faces. Most edges glow white; the three edges that meet at the north-west bottom corner
 * each use a different non-white color.
 */
package eu.jaltano.area.entitydisplay;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Color;
import org.bukkit.Location;

@Getter
@AllArgsConstructor
public enum AxisAlignedAreaEdge {
    VERTICAL_NORTH_EAST(AxisAlignedAreaVertice.NORTH_EAST_BOTTOM, AxisAlignedAreaVertice.NORTH_EAST_TOP, Color.WHITE),
    VERTICAL_NORTH_WEST(AxisAlignedAreaVertice.NORTH_WEST_BOTTOM, AxisAlignedAreaVertice.NORTH_WEST_TOP, Color.fromRGB(0x00FF00)),
    VERTICAL_SOUTH_EAST(AxisAlignedAreaVertice.SOUTH_EAST_BOTTOM, AxisAlignedAreaVertice.SOUTH_EAST_TOP, Color.WHITE),
    VERTICAL_SOUTH_WEST(AxisAlignedAreaVertice.SOUTH_WEST_BOTTOM, AxisAlignedAreaVertice.SOUTH_WEST_TOP, Color.WHITE),

    HORIZONTAL_BOTTOM_NORTH(AxisAlignedAreaVertice.NORTH_WEST_BOTTOM, AxisAlignedAreaVertice.NORTH_EAST_BOTTOM, Color.fromRGB(0xFF0000)),
    HORIZONTAL_BOTTOM_EAST(AxisAlignedAreaVertice.NORTH_EAST_BOTTOM, AxisAlignedAreaVertice.SOUTH_EAST_BOTTOM, Color.WHITE),
    HORIZONTAL_BOTTOM_SOUTH(AxisAlignedAreaVertice.SOUTH_EAST_BOTTOM, AxisAlignedAreaVertice.SOUTH_WEST_BOTTOM, Color.WHITE),
    HORIZONTAL_BOTTOM_WEST(AxisAlignedAreaVertice.SOUTH_WEST_BOTTOM, AxisAlignedAreaVertice.NORTH_WEST_BOTTOM, Color.fromRGB(0x0000FF)),
    HORIZONTAL_TOP_NORTH(AxisAlignedAreaVertice.NORTH_WEST_TOP, AxisAlignedAreaVertice.NORTH_EAST_TOP, Color.WHITE),
    HORIZONTAL_TOP_EAST(AxisAlignedAreaVertice.NORTH_EAST_TOP, AxisAlignedAreaVertice.SOUTH_EAST_TOP, Color.WHITE),
    HORIZONTAL_TOP_SOUTH(AxisAlignedAreaVertice.SOUTH_EAST_TOP, AxisAlignedAreaVertice.SOUTH_WEST_TOP, Color.WHITE),
    HORIZONTAL_TOP_WEST(AxisAlignedAreaVertice.SOUTH_WEST_TOP, AxisAlignedAreaVertice.NORTH_WEST_TOP, Color.WHITE);

    /**
     * Produces one entry per constant in a map with no defined order. A vertex missing from the
     * input gives a null endpoint, not an exception.
     */
    public static Map<AxisAlignedAreaEdge, LocationPair> computeEdges(Map<AxisAlignedAreaVertice, Location> vertices) {
        return Arrays.stream(AxisAlignedAreaEdge.values()).collect(Collectors.toMap(edge -> edge,
                                                                                    edge -> new LocationPair(
                                                                                            vertices.get(edge.start),
                                                                                            vertices.get(edge.end))));
    }

    private AxisAlignedAreaVertice start;
    private AxisAlignedAreaVertice end;
    private Color glowColor;

    /**
     * Holds an edge's endpoints in the start-to-end order of its vertices.
     */
    public record LocationPair(Location start, Location end) {
    }

}
