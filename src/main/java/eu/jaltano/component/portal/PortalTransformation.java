package eu.jaltano.component.portal;

import org.bukkit.util.Vector;

/**
 * Math helper: maps a direction from an entry portal's plane to an exit portal's plane.
 */
public final class PortalTransformation {

    private PortalTransformation() {
    }

    /**
     * Re-expresses {@code worldDirection} in the exit portal's plane frame.
     *
     * <p>The incoming vector is decomposed along the entry portal's {@code (longAxis, shortAxis, normal)}
     * frame and re-assembled along the exit portal's {@code (longAxis, shortAxis, normal)} frame, with the
     * normal component inverted.</p>
     *
     * @param worldDirection the incoming direction
     * @param entry          the portal being entered
     * @param exit           the portal being exited
     * @return the transformed direction, in the same coordinate frame as {@code worldDirection}
     */
    public static Vector transformVector(Vector worldDirection, Portal entry, Portal exit) {
        // Entry frame axes.
        Vector eLong = entry.getLongAxisVector();
        // The three axes are read as an orthonormal frame; if they are not unit length and
        // mutually perpendicular, the result is scaled or skewed.
        Vector eNorm = entry.getNormalVector();
        Vector eShort = entry.getShortAxisVector();

        // Exit frame axes.
        Vector xLong = exit.getLongAxisVector();
        Vector xNorm = exit.getNormalVector();
        Vector xShort = exit.getShortAxisVector();

        // Re-express the incoming direction in the entry frame.
        double localLong = worldDirection.dot(eLong);
        double localShort = worldDirection.dot(eShort);
        // A vector pointing into the entry portal has a negative normal part, so negating it below
        // makes the result point out of the exit portal.
        double localNormal = worldDirection.dot(eNorm);

        // Re-assemble in the exit frame.
        Vector result = xLong.multiply(localLong)
                .add(xShort.multiply(localShort))
                .add(xNorm.multiply(-localNormal));

        return result;
    }
}
