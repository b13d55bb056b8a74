/*
 * Checked exception reporting area corners in the wrong order, with the caller's context text and
 * each corner's raw X, Y and Z.
 */
package eu.jaltano.area.entitydisplay.exception;

import org.bukkit.Location;

public class AreaCornersWronglyOrderedError extends Exception {

    public AreaCornersWronglyOrderedError(final Location firstCorner, final Location oppositeCorner, final String context) {
        // The trailing backslashes join the text block into one line; firstCorner fills the Min
        // slots and oppositeCorner fills the Max slots.
        super(
            """
                Corners of area are not ordered correctly in %s. \
                Min corner %s, %s, %s. \
                Max corner %s, %s, %s.""" .formatted(context, firstCorner.getX(), firstCorner.getY(), firstCorner.getZ(), oppositeCorner.getX(), oppositeCorner.getY(), oppositeCorner.getZ())
        );
    }

}
