package eu.jaltano.multilevelrace.layout;

import eu.jaltano.multilevelrace.Build;

import java.util.List;

import org.bukkit.Location;

/**
 * Concrete 3D placement of a Build in the world.
 *
 * @param build Build the layout was computed for.
 * @param origin origin location of the layout.
 * @param spawn spawn layout.
 * @param copies ordered list of copy layouts, one entry per copy.
 * @param totalFootprint overall footprint of the layout.
 */
public record Layout(
        Build build,
        Location origin,
        SpawnLayout spawn,
        List<CopyLayout> copies,
        Footprint totalFootprint
) {
}
