package eu.jaltano.area.visualization;

import eu.jaltano.area.IArea;
import eu.jaltano.area.entitydisplay.AxisAlignedAreaVertice;

import org.bukkit.Location;

/**
 * Result of a corner detection/drag attempt.
 *
 * @param area the area containing the corner
 * @param vertice the detected vertex
 * @param location the resolved world location of the vertex
 */
public record AreaCornerResult(IArea area, AxisAlignedAreaVertice vertice, Location location) {}
