/*
 * A record holding the outcome of a portal placement attempt, built only through its three
 * factories. A failed attempt has success false and every other component null. A cardinal success
 * leaves the three diagonal components null and derives the surface kind from the normal face. A
 * diagonal success puts its cardinal fallbacks into the normalDirection and portalAxis slots, so
 * code that reads only the cardinal fields still gets a usable face for either kind.
 */
package eu.jaltano.component.portal;

import eu.jaltano.area.Area;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/**
 * Result of a portal placement resolution attempt.
 */
public record PlacementResult(
        boolean success,
        @Nullable Location portalCenter,
        @Nullable BlockFace normalDirection,
        @Nullable BlockFace portalAxis,
        @Nullable Area area,
        @Nullable PortalSurfaceKind kind,
        @Nullable Vector diagonalNormal,
        @Nullable Vector diagonalLongAxis,
        @Nullable Set<Block> diagonalFootprint
) {
    /**
     * Every nullable component is null here, so callers must check success before reading any
     * field.
     */
    public static PlacementResult failure() {
        return new PlacementResult(false, null, null, null, null, null, null, null, null);
    }

    public static PlacementResult success(Location center, BlockFace normal, BlockFace axis, Area area) {
        return new PlacementResult(
                true,
                center,
                normal,
                axis,
                area,
                PortalSurfaceKind.fromCardinalNormal(normal),
                null,
                null,
                null
        );
    }

    /**
     * The exact normal and long axis go into the diagonal fields, while their cardinal fallbacks
     * fill normalDirection and portalAxis; kind is always DIAGONAL.
     */
    public static PlacementResult successDiagonal(
            Location center,
            Vector diagonalNormal,
            Vector diagonalLongAxis,
            BlockFace cardinalNormalFallback,
            BlockFace cardinalLongAxisFallback,
            Set<Block> diagonalFootprint,
            Area area
    ) {
        return new PlacementResult(
                true,
                center,
                cardinalNormalFallback,
                cardinalLongAxisFallback,
                area,
                PortalSurfaceKind.DIAGONAL,
                diagonalNormal,
                diagonalLongAxis,
                diagonalFootprint
        );
    }
}
