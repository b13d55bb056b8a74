/*
 * Checked exception reporting that two area corners lie in different worlds, naming each corner's
 * world in its message.
 */
package eu.jaltano.area.entitydisplay.exception;

import org.bukkit.Location;

public class AreaCornersWorldDiffersError extends Exception {

    public AreaCornersWorldDiffersError(Location firstCorner, Location oppositeCorner) {
        // Both corners must carry a world, because each corner's getWorld().getName() is read
        // while the message is built.
        super("An area cannot be built with corners in different worlds. "
                + "First corner world: " + firstCorner.getWorld().getName()
                + ", opposite corner world: " + oppositeCorner.getWorld().getName());

    }
}
