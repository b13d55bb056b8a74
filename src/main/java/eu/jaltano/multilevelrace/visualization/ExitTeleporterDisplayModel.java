package eu.jaltano.multilevelrace.visualization;

import org.bukkit.Material;

/**
 * Shared model for the race exit-teleporter visualization.
 *
 * <p>An exit-teleporter is drawn as three gold bars (bottom, left, right)
 * forming a triangle.
 *
 * <p>It is materialized in-world by four display entities parented together:
 *
 * <ul>
 *   <li>an ItemDisplay root with no item, which rotates around its Y axis by
 *       {@link #ROTATION_YAW_STEP_DEG} degrees every {@link #ROTATION_PERIOD_TICKS} ticks</li>
 *   <li>three passenger BlockDisplays of {@link #MATERIAL}, each shaped by one of the
 *       per-part matrices below (bottom, left, right)</li>
 * </ul>
 */
public final class ExitTeleporterDisplayModel {

    /**
     * Tag applied to the root display entity.
     *
     * <p>
     * Note: the tag is used as a full tag, not a prefix. Child tags are suffixed with an underscore and the part name.
     */
    public static final String ROOT_TAG = "jaltano-race-exit-teleporter";

    /**
     * Child tags are ROOT_TAG + this + part name, e.g. "jaltano-race-exit-teleporter_left".
     */
    public static final String TAG_SEPARATOR = "_";

    public static final Material MATERIAL = Material.GOLD_BLOCK;

    // Per-part transform, flattened row-major 4x4 matrix: the translation is read from
    // indices 3, 7 and 11, the bar length, thickness and Z rotation from the upper-left 2x2.
    public static final float[] BOTTOM_TRANSFORMATION = {
        2.25f, 0f,      0f,      0f,
           0f, 0.1125f, 0f,      -0.6495f,
           0f, 0f,      0.1125f, 0f,
           0f, 0f,      0f,      1f,
    };
    /**
     * The upper-left 2x2 holds length times (cos, sin) in its first column and thickness times
     * (-sin, cos) in its second; here 1.125 and 1.9486 give length about 2.25 at 60°.
     */
    public static final float[] LEFT_TRANSFORMATION = {
        1.125f, -0.09743f, 0f,      -0.5625f,
        1.9486f, 0.05625f, 0f,       0.3248f,
           0f,   0f,       0.1125f,  0f,
           0f,   0f,       0f,       1f,
    };
    /**
     * Mirror of the left bar: -1.9486 gives -60°, and x translation +0.5625 instead of -0.5625.
     */
    public static final float[] RIGHT_TRANSFORMATION = {
        1.125f,  0.09743f, 0f,       0.5625f,
       -1.9486f, 0.05625f, 0f,       0.3248f,
           0f,   0f,       0.1125f,  0f,
           0f,   0f,       0f,       1f,
    };

    /**
     * The root ItemDisplay's rotation period, in server ticks. Controls the speed of the rotation around its Y axis.
     *
     * <p>4 ticks ≈ 200 ms</p>
     */
    public static final long ROTATION_PERIOD_TICKS = 4L;

    /**
     * The root ItemDisplay's yaw increment in degrees, applied every {@value #ROTATION_PERIOD_TICKS} ticks.
     */
    public static final float ROTATION_YAW_STEP_DEG = 9.0f;

    private ExitTeleporterDisplayModel() {
        // No-op.
    }
}
