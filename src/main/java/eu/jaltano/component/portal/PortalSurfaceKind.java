package eu.jaltano.component.portal;

import org.bukkit.block.BlockFace;

/**
 * Which surface family the portal is anchored to.
 *
 * <ul>
 *     <li>{@link #FLOOR} / {@link #CEILING} / {@link #WALL} — cardinal
 *         surfaces backed by a full quartz block.</li>
 *     <li>{@link #DIAGONAL} — a straight-shape quartz stair.</li>
 * </ul>
 */
public enum PortalSurfaceKind {
    FLOOR,
    CEILING,
    WALL,
    DIAGONAL;

    /**
     * Maps a cardinal {@link BlockFace} (UP, DOWN, or any horizontal face)
     * onto the corresponding surface kind. The diagonal kind is never
     * derived from a face.
     */
    public static PortalSurfaceKind fromCardinalNormal(BlockFace normal) {
        // Any face other than UP or DOWN maps to WALL, including diagonal faces such as NORTH_EAST
        // and SELF.
        return switch (normal) {
            case UP -> FLOOR;
            case DOWN -> CEILING;
            default -> WALL;
        };
    }
}
