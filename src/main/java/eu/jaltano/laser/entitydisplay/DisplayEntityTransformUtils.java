package eu.jaltano.laser.entitydisplay;

import org.joml.AxisAngle4f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared utility methods for DisplayEntity transformation matrix calculations.
 */
public final class DisplayEntityTransformUtils {

    /**
     * The only constructor is private; all members are static.
     */
    private DisplayEntityTransformUtils() {
        // Prevent instantiation
    }

    /**
     * Builds a transformation matrix for a laser segment with pre-allocated temporary objects.
     * <p>
     * The matrix:
     * - Scales the default 1x1x1 block to laser thickness (0.1) on X and Y, and segment length on Z
     * - Rotates to align with the laser direction
     *
     * @param tmpMatrix   Pre-allocated matrix for building the result
     * @param tmpRotation Pre-allocated matrix for rotation operations
     * @param tmpDir      Pre-allocated vector for normalized direction
     * @param tmpDefault  Pre-allocated vector for default axis (0,0,1)
     * @param tmpAxis     Pre-allocated vector for cross product result
     * @param tmpAngle    Pre-allocated object for axis-angle rotation
     * @param length      Length of the segment
     * @param dirX        X component of direction vector
     * @param dirY        Y component of direction vector
     * @param dirZ        Z component of direction vector
     * @return The pre-allocated tmpMatrix with the transformation applied
     */
    public static Matrix4f buildTransformationMatrix(Matrix4f tmpMatrix, Matrix4f tmpRotation, Vector3f tmpDir,
        Vector3f tmpDefault, Vector3f tmpAxis, AxisAngle4f tmpAngle,
        float length,
        double dirX, double dirY, double dirZ) {
        // When the direction is zero-length, this overload falls back to +Z, which leaves the
        // block unrotated.
        return buildTransformationMatrix(tmpMatrix, tmpRotation, tmpDir, tmpDefault, tmpAxis, tmpAngle, length, dirX, dirY, dirZ, 0.0d, 0.0d, 1.0d);
    }

    public static Matrix4f buildTransformationMatrix(Matrix4f tmpMatrix, Matrix4f tmpRotation, Vector3f tmpDir,
    Vector3f tmpDefault, Vector3f tmpAxis, AxisAngle4f tmpAngle,
    float length,
    double dirX, double dirY, double dirZ,
    double fallbackDirX, double fallbackDirY, double fallbackDirZ) {

// The direction is normalized in double before the float cast, so tiny vectors keep their
// precision.
double dirLen = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
if (dirLen < DisplayEntityConstants.DIRECTION_ZERO_THRESHOLD) {
// The fallback is normalized but never checked; an all-zero fallback would yield NaN components.
tmpDir.set((float) fallbackDirX, (float) fallbackDirY, (float) fallbackDirZ).normalize();
} else {
tmpDir.set((float) (dirX / dirLen), (float) (dirY / dirLen), (float) (dirZ / dirLen));
}

tmpDefault.set(0, 0, 1);

// Build the matrix in-place (no allocation). T*(-0.5) + S = T*(-0.05, -0.05, 0)
tmpMatrix.identity();
// Translate is applied before scale, so it works in unscaled units and shifts the block by half
// the thickness (-0.05) on X and Y. This centers the beam on the segment line, while Z still
// starts at the origin.
tmpMatrix.translate(-DisplayEntityConstants.LASER_THICKNESS / 2, -DisplayEntityConstants.LASER_THICKNESS / 2, 0);
tmpMatrix.scale(DisplayEntityConstants.LASER_THICKNESS, DisplayEntityConstants.LASER_THICKNESS, length);

// Calculate rotation to align with direction
if (Math.abs(tmpDir.dot(tmpDefault)) < DisplayEntityConstants.DIRECTION_COLLINEAR_DOT) {
// Direction is not parallel to default forward axis - use standard rotation
tmpDefault.cross(tmpDir, tmpAxis).normalize();
// This branch requires |dot| < 0.999, so the cross product is non-zero and acos receives a value
// inside (-1, 1).
float angle = (float) Math.acos(tmpDir.dot(tmpDefault));
tmpAngle.set(angle, tmpAxis.x, tmpAxis.y, tmpAxis.z);
tmpRotation.rotation(tmpAngle);
// Left-multiplying applies the rotation after scale and translate, so the already centered beam
// rotates about the segment start.
tmpRotation.mul(tmpMatrix, tmpMatrix);
} else if (tmpDir.dot(tmpDefault) < 0) {
// Direction is anti-parallel to default axis - flip 180° around Y axis
tmpAngle.set((float) Math.PI, 0, 1, 0); // 180° in radians
// The nearly anti-parallel case is handled separately because the cross product there is near zero
// and would give an unusable axis. The nearly parallel case (dot >= 0.999) falls through with no
// rotation.
tmpRotation.rotation(tmpAngle);
tmpRotation.mul(tmpMatrix, tmpMatrix);
}

// This returns the caller's own tmpMatrix, so the result is overwritten by that caller's next
// call.
return tmpMatrix;
}
}
