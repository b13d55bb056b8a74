package eu.jaltano.component.portal;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Stairs;

public final class PortalSurfaceValidator {

    private PortalSurfaceValidator() {
    }

    /** Accepted cardinal surface materials (full-block faces). */
    public static boolean isCardinalSurfaceMaterial(Material m) {
        return m == Material.QUARTZ_BLOCK || m == Material.SMOOTH_QUARTZ;
    }

    /** Accepted diagonal surface materials (quartz stairs of any half/facing). */
    public static boolean isDiagonalSurfaceMaterial(Material m) {
        // Material alone does not check stair shape. Corner stairs still pass here and are
        // rejected only by isValidDiagonalSurface.
        return m == Material.QUARTZ_STAIRS || m == Material.SMOOTH_QUARTZ_STAIRS;
    }

    /**
     * Any surface material this plugin considers a valid portal anchor.
     * Used by the ray trace to accept the hit before the placement
     * service validates the type-specific details.
     */
    public static boolean isAnySurfaceMaterial(Material m) {
        // This is a material-only gate used by the ray trace. Stair shape and footprint are
        // checked later.
        return isCardinalSurfaceMaterial(m) || isDiagonalSurfaceMaterial(m);
    }

    /** Is this block made of a cardinal portal surface material? */
    public static boolean isValidCardinalSurface(Block block) {
        return isCardinalSurfaceMaterial(block.getType());
    }

    /**
     * Is the supplied block a quartz stair with {@link Stairs.Shape#STRAIGHT}?
     * Returns {@code false} for any other material, for corner stairs, or for
     * non-{@link Stairs} block data.
     */
    public static boolean isValidDiagonalSurface(Block block) {
        if (!isDiagonalSurfaceMaterial(block.getType())) {
            return false;
        }
        BlockData data = block.getBlockData();
        // The pattern match fails safely on unexpected block data instead of throwing a
        // ClassCastException.
        return data instanceof Stairs stairs && stairs.getShape() == Stairs.Shape.STRAIGHT;
    }

    /**
     * Validates {@code block} against the requested {@code kind}.
     * Delegates to {@link #isValidDiagonalSurface(Block)} for
     * {@link PortalSurfaceKind#DIAGONAL}; cardinal kinds defer to
     * {@link #isValidCardinalSurface(Block)}.
     */
    public static boolean isValidSurfaceBlock(Block block, PortalSurfaceKind kind) {
        // Every kind except DIAGONAL is validated the same way, so FLOOR, CEILING and WALL accept
        // the same materials.
        return (kind == PortalSurfaceKind.DIAGONAL)
                ? isValidDiagonalSurface(block)
                : isValidCardinalSurface(block);
    }
}
