package eu.jaltano.component.portal;

/**
 * Shared numeric constants and timing values used by the portal subsystem.
 */
public final class PortalConstants {

    /**
     * Maximum ray-cast distance (blocks).
     */
    public static final double MAX_RAY_DISTANCE = 75.0;

    /**
     * Height (blocks) of a portal visual.
     */
    public static final float PORTAL_HEIGHT = 1.8F;

    /**
     * Width (blocks) of a portal visual.
     */
    public static final float PORTAL_WIDTH = 0.8F;

    /**
     * Thickness (blocks) of a portal visual.
     */
    public static final float PORTAL_THICKNESS = 0.1F;

    /**
     * Offset along the normal between the portal's surface center and the visual display center.
     */
    public static final float PORTAL_SURFACE_OFFSET = PORTAL_THICKNESS;

    /**
     * Lateral half-width of the player bounding box used for portal crossing checks.
     */
    public static final float PLAYER_HALF_WIDTH = 0.4F;

    /**
     * Vertical half-height of the player bounding box.
     */
    public static final double PLAYER_HALF_HEIGHT = 0.9;

    /**
     * Full player height.
     */
    public static final double PLAYER_HEIGHT = PLAYER_HALF_HEIGHT * 2.0;

    /**
     * Offset (blocks) applied to the player when exiting a portal.
     */
    public static final double PLAYER_EXIT_OFFSET = 0.6;

    /**
     * Cooldown after teleporting through a portal (ticks).
     */
    public static final int TELEPORT_COOLDOWN_TICKS = 2;

    /**
     * Short grace window right after crossing a portal (ticks).
     */
    public static final int POST_PORTAL_FLIGHT_GRACE_TICKS = 3;

    /**
     * Maximum duration (ticks) of the temporary post-portal flight window.
     */
    public static final int POST_PORTAL_FLIGHT_MAX_TICKS = 200;

    /**
     * Half-extent along the portal normal used when detecting whether a laser segment crosses
     * a portal surface.
     */
    public static final double LASER_DETECTION_NORMAL_HALF_EXTENT = 0.55;

    /**
     * Squared distance threshold used when pre-testing laser points against portal surfaces.
     */
    public static final double LASER_PRETEST_DISTANCE_SQ = 2.25;

    /**
     * Prevent instantiation of this constants holder.
     */
    private PortalConstants() {
    }
}
