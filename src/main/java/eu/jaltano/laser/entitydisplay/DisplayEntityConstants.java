package eu.jaltano.laser.entitydisplay;

import eu.jaltano.common.items.LasersColor;

import java.util.Set;

import org.bukkit.Material;

/**
 * Constants and utility methods for the DisplayEntity laser rendering system.
 * Centralizes all configuration values used across DisplayEntity components.
 */
public final class DisplayEntityConstants {

    /**
     * The only constructor is private, so this class holds constants and static helpers only and
     * is never instantiated.
     */
    private DisplayEntityConstants() {
        // Prevent instantiation
    }

    // ==================== SCOREBOARD TAGS ====================
    /**
     * Tag applied to all laser segment display entities for identification.
     */
    public static final String SCOREBOARD_TAG = "jaltano-laser-segment";

    /**
     * Tag applied to all rotation preview display entities for identification.
     */
    public static final String ROTATION_PREVIEW_SCOREBOARD_TAG = "jaltano-rotation-preview";

    /**
     * Tag applied to all sync visualization display entities for identification.
     */
    public static final String SYNC_VISUALIZATION_SCOREBOARD_TAG = "jaltano-sync-visualization";

    /**
     * Tag applied to all area resize visualization display entities for identification.
     */
    public static final String AREA_RESIZE_VISUALIZATION_SCOREBOARD_TAG = "jaltano-area-resize-visualization";

    /**
     * Tag applied to area resize drag display entities for identification.
     */
    public static final String AREA_RESIZE_DRAG_SCOREBOARD_TAG = "jaltano-area-resize-drag";

    /**
     * Tag applied to area show segment display entities for identification.
     */
    public static final String AREA_SHOW_SEGMENT_SCOREBOARD_TAG = "jaltano-area-show-segment";

    /**
     * Tag applied to area show text (hologram) display entities for identification.
     */
    public static final String AREA_SHOW_TEXT_SCOREBOARD_TAG = "jaltano-area-show-text";

    /**
     * Tag applied to all portal effect display entities for identification.
     */
    public static final String PORTAL_SCOREBOARD_TAG = "jaltano-portal";

    /**
     * Tag applied to all cube pressure plate display entities for identification.
     */
    public static final String CUBE_PRESSURE_PLATE_DISPLAY_SCOREBOARD_TAG = "jaltano-cube-pressure-plate-display";

    /**
     * Tag applied to all emancipation exit grid display entities for identification.
     */
    public static final String EMANCIPATION_GRID_DISPLAY_SCOREBOARD_TAG = "jaltano-emancipation-grid-display";

    /**
     * Tag applied to all race exit teleporter display entities for identification.
     */
    public static final String RACE_EXIT_TELEPORTER_SCOREBOARD_TAG = "jaltano-race-exit-teleporter";

    /**
     * Set of all temporary display scoreboard tags.
     * These tags are used to identify entities that are created temporarily for visualization.
     */
    public static final Set<String> TEMPORARY_DISPLAY_TAGS = Set.of(
            SCOREBOARD_TAG,
            ROTATION_PREVIEW_SCOREBOARD_TAG,
            SYNC_VISUALIZATION_SCOREBOARD_TAG,
            AREA_RESIZE_VISUALIZATION_SCOREBOARD_TAG,
            AREA_RESIZE_DRAG_SCOREBOARD_TAG,
            AREA_SHOW_SEGMENT_SCOREBOARD_TAG,
            AREA_SHOW_TEXT_SCOREBOARD_TAG,
            PORTAL_SCOREBOARD_TAG,
            CUBE_PRESSURE_PLATE_DISPLAY_SCOREBOARD_TAG,
            EMANCIPATION_GRID_DISPLAY_SCOREBOARD_TAG,
            RACE_EXIT_TELEPORTER_SCOREBOARD_TAG
    );

    // ==================== LASER SEGMENT DIMENSIONS ====================
    /**
     * Laser segment thickness in blocks. 0.1 means 0.1x0.1x1 block
     */
    public static final float LASER_THICKNESS = 0.1f;

    /**
     * Minimum length for a laser segment in blocks.
     * Segments shorter than this are considered too short to render.
     */
    public static final float MIN_SEGMENT_LENGTH = 0.001f;

    // ==================== TRANSFORMATION SETTINGS ====================
    /**
     * Threshold for considering a direction vector as "zero length".
     */
    public static final double DIRECTION_ZERO_THRESHOLD = 1e-9;

    /**
     * Dot product threshold for considering two directions as "collinear".
     */
    public static final float DIRECTION_COLLINEAR_DOT = 0.999f;

    /**
     * Maximum number of ticks a segment can survive without particles (grace period).
     */
    public static final int GRAVITATIONAL_GRACE_TICKS = 2;

    /**
     * Maximum distance between a new particle and a laser trajectory for merging.
     */
    public static final double MAX_SEGMENT_GAP = 0.75;

    // ==================== COLOR MAPPING ====================
    /**
     * Converts LasersColor enum to Bukkit Material for block display.
     */
    public static Material getMaterialForColor(LasersColor color) {
        // Every enum value needs an explicit case here, because any value without one falls
        // through to the default and renders as white concrete, the same as WHITE.
        Material originBlock;
        // A null color throws NullPointerException here, since a switch on an enum dereferences
        // it.
        switch (color) {
            case RED:
                originBlock = Material.RED_CONCRETE;
                break;
            case GREEN:
                // GREEN maps to lime rather than green concrete; changing this changes the look of
                // every green laser and overlay.
                originBlock = Material.LIME_CONCRETE;
                break;
            case BLUE:
                originBlock = Material.BLUE_CONCRETE;
                break;
            case YELLOW:
                originBlock = Material.YELLOW_CONCRETE;
                break;
            case MAGENTA:
                originBlock = Material.MAGENTA_CONCRETE;
                break;
            case CYAN:
                originBlock = Material.CYAN_CONCRETE;
                break;
            case BLACK:
                originBlock = Material.BLACK_CONCRETE;
                break;
            case WHITE:
            default:
                originBlock = Material.WHITE_CONCRETE;
                break;
        }
        return originBlock;
    }
}
