package eu.jaltano.component;

import org.bukkit.util.EulerAngle;
import org.bukkit.util.Vector;

/**
 * Orientation of a component, in radians: x is the pitch (positive looks down) and y the yaw
 * (0 looks south, +Z, and positive turns toward west, -X). It is the head pose of the component
 * armor stand, so it never rolls (z is always 0).
 */
public class Rotation extends EulerAngle {

    /**
     * Angle of one rotation step: a sixteenth of a turn.
     */
    public static final double STEP = Math.PI / 8;

    /**
     * @param x pitch, in radians
     * @param y yaw, in radians
     */
    public Rotation(double x, double y) {
        // The head pose never rolls.
        super(x, y, 0);
    }

    /**
     * Returns the rotation whose eye looks along the given direction.
     *
     * @param direction a non-zero direction
     * @return the matching rotation
     */
    public static Rotation fromDirection(Vector direction) {
        // For a vertical direction the horizontal length is 0, which makes the pitch ±pi/2 and the
        // yaw 0.
        double horizontal = Math.sqrt(direction.getX() * direction.getX() + direction.getZ() * direction.getZ());
        // For example, (0, -1, 0) gives pitch pi/2 (looking down), and (-1, 0, 0) gives yaw pi/2
        // (facing west).
        return new Rotation(Math.atan2(-direction.getY(), horizontal), Math.atan2(-direction.getX(), direction.getZ()));
    }

    /**
     * Returns this rotation turned one step: LEFT and RIGHT change the yaw, UP and DOWN the pitch.
     * Both angles are snapped to whole steps and kept within -pi..pi.
     *
     * @param rotationType the way to turn
     * @return the new rotation
     */
    public Rotation getNextRotation(RotationType rotationType) {
        // The switch has no default, so adding a rotation type breaks the build until it is
        // handled here.
        return switch (rotationType) {
            // Both angles are snapped, so a rotation from fromDirection comes back onto the step
            // grid.
            case LEFT -> new Rotation(snap(getX()), snap(getY() - STEP));
            case RIGHT -> new Rotation(snap(getX()), snap(getY() + STEP));
            // Positive pitch looks down, so UP subtracts. The pitch is not held to ±pi/2: repeated
            // turns go past vertical and wrap.
            case UP -> new Rotation(snap(getX() - STEP), snap(getY()));
            case DOWN -> new Rotation(snap(getX() + STEP), snap(getY()));
        };
    }

    /**
     * @return the unit direction the component looks at (its front)
     */
    public Vector toEyeDirection() {
        // With both angles 0 this is (0, 0, 1): south.
        return new Vector(-Math.cos(getX()) * Math.sin(getY()), -Math.sin(getX()), Math.cos(getX()) * Math.cos(getY()));
    }

    /**
     * @return the unit direction pointing to the component's side (+X when the yaw is 0)
     */
    public Vector toSideDirection() {
        // Ignores the pitch, so it always stays horizontal and at right angles to the eye
        // direction.
        return new Vector(Math.cos(getY()), 0, Math.sin(getY()));
    }

    /**
     * @return the unit direction the top of the component points to
     */
    public Vector toHeadDirection() {
        // With pitch 0 this is (0, 1, 0). It is always at right angles to the eye direction.
        return new Vector(-Math.sin(getX()) * Math.sin(getY()), Math.cos(getX()), Math.sin(getX()) * Math.cos(getY()));
    }

    /**
     * Rounds an angle to the nearest whole step and wraps it into -pi..pi.
     */
    private static double snap(double angle) {
        // For example, 17pi/16 divided by the step is 8.5, which rounds to 9, giving 9pi/8; that
        // wraps to -7pi/8.
        return Math.IEEEremainder(Math.round(angle / STEP) * STEP, 2 * Math.PI);
    }
}
