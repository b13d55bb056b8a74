package eu.jaltano.component.portal;

import eu.jaltano.area.Area;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/**
 * A successful trace always fills every field. MISS has every field null, and isHit is the test
 * for which case applies.
 */
public record PortalRayTraceResult(
        @Nullable Block hitBlock,
        @Nullable BlockFace hitFace,
        @Nullable Vector hitPosition,
        @Nullable Area area,
        @Nullable Vector playerDirection
) {
    public static final PortalRayTraceResult MISS = new PortalRayTraceResult(null, null, null, null, null);

    public boolean isHit() {
        return hitBlock != null;
    }

    /** Returns the hit block (may be {@code null} on a miss). */
    public @Nullable Block hitBlock() {
        return hitBlock;
    }

    /** Returns the hit face (may be {@code null} on a miss). */
    public @Nullable BlockFace hitFace() {
        return hitFace;
    }

    /** Returns the world hit position (may be {@code null} on a miss). */
    public @Nullable Vector hitPosition() {
        return hitPosition;
    }

    /** Returns the resolved area (may be {@code null} on a miss). */
    public @Nullable Area area() {
        return area;
    }

    /** Returns the player's facing vector at trace time (may be {@code null} on a miss). */
    public @Nullable Vector playerDirection() {
        return playerDirection;
    }
}
