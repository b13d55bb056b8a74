package eu.jaltano.laser.entitydisplay;

import eu.jaltano.common.items.LasersColor;

import java.util.UUID;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.joml.Matrix4f;

/**
 * Represents a merged overlay in the merge system.
 * <p>
 * An overlay spans a contiguous range where overlapping segments
 * of the same color collapse into a single visual display entity (block),
 * reducing the entity count.
 * <p>
 * The underlying BlockDisplay is reused across updates (spawn once, update transforms).
 */
public class MergeOverlaySegment {

    /**
     * The color of the merged overlay.
     */
    @Getter
    private LasersColor mergedColor;

    /**
     * Whether this overlay is still active.
     */
    @Getter
    private boolean alive;

    /**
     * Remaining grace ticks before destruction.
     * Set to OVERLAY_GRACE_TICKS whenever the overlay is updated,
     * decremented through decrementGraceTicks().
     */
    private int graceTicks;

    /**
     * This grace period equals the display interpolation duration of 2 ticks.
     */
    private static final int OVERLAY_GRACE_TICKS = 2;

    /**
     * The last computed physical start point of this overlay.
     * Used for approximate matching across ticks.
     */
    @Getter
    private Location lastStart;

    /**
     * The last computed physical end point of this overlay.
     * Used for approximate matching across ticks.
     */
    @Getter
    private Location lastEnd;

    /**
     * The Display Entity visual representation (reused across ticks).
     */
    private BlockDisplay displayEntity;

    /**
     * The location where the block was spawned.
     * Used for applying offset corrections when entity position updates.
     */
    private Location spawnLocation;

    /**
     * A squared tolerance of 1.0 means each endpoint may drift up to 1 block and still count as
     * the same overlay.
     */
    private static final double POSITION_MATCH_TOLERANCE_SQ = 1.0;

    /**
     * Creates a new merged overlay.
     * Spawn is deferred to {@link #update(Location, Location)} once the initial
     * segment position is known, preventing the block from flashing at spawn-origin.
     *
     * @param mergedColor merged color
     */
    public MergeOverlaySegment(LasersColor mergedColor) {
        this.mergedColor = mergedColor;
        this.alive = true;
    }

    // ==================== DISPLAY ENTITY ====================

    /**
     * Spawns the BlockDisplay clone, unless a living one already exists.
     *
     * @param start world start of the overlay (used as spawnLocation)
     */
    public void spawn(Location start) {
        // A living entity is kept as it is; spawnLocation is only reset on a real respawn, so
        // offsets stay relative to the true spawn point.
        if (displayEntity != null && !displayEntity.isDead()) {
            return;
        }
        this.spawnLocation = start.clone();
        Material material = DisplayEntityConstants.getMaterialForColor(mergedColor);
        displayEntity = DisplayEntityFactory.spawnBlockDisplay(start, material);
    }

    /**
     * Updates the overlay transform to span from start to end.
     * Also maintains the spawnLocation offset correction.
     *
     * @param start start world in segment direction
     * @param end   end world in segment direction
     */
    public void update(Location start, Location end) {
        this.alive = true;
        // Every update refreshes the full grace period, so an overlay survives as long as it is
        // updated at least once every two decrements.
        this.graceTicks = OVERLAY_GRACE_TICKS;
        this.lastStart = start.clone();
        this.lastEnd = end.clone();

        // Spawn lazily once the first real position is available
        if (displayEntity == null || displayEntity.isDead()) {
            spawn(start);
        }

        double dx = end.getX() - start.getX();
        double dy = end.getY() - start.getY();
        double dz = end.getZ() - start.getZ();
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        // The position is recorded and the entity kept, but a near-zero span leaves the previous
        // transform in place.
        if (length < DisplayEntityConstants.MIN_SEGMENT_LENGTH) {
            return;
        }

        // The returned matrix may be shared renderer scratch space, so the offset must be applied
        // before anything else reuses it.
        Matrix4f mat = SegmentRenderer.getInstance().computeOverlayMatrix(length, dx, dy, dz);

        // Apply offset correction: delta from spawnLocation to current start
        DisplayEntityFactory.applyOffset(mat, spawnLocation, start);

        displayEntity.setTransformationMatrix(mat);
    }

    /**
     * Updates the overlay color, changing the material on the display entity if needed.
     *
     * @param newMergedColor new merged color
     */
    public void updateColor(LasersColor newMergedColor) {
        // The block data is only replaced when the color actually changes; if no entity exists,
        // the next spawn picks up the new color.
        if (this.mergedColor != newMergedColor) {
            this.mergedColor = newMergedColor;
            if (displayEntity != null && !displayEntity.isDead()) {
                Material material = DisplayEntityConstants.getMaterialForColor(newMergedColor);
                displayEntity.setBlock(material.createBlockData());
            }
        }
    }

    // ==================== LIFECYCLE ====================

    /**
     * Marks this overlay as dead for the new tick cycle.
     */
    public void beginNewTickCycle() {
        this.alive = false;
    }

    /**
     * Returns the number of remaining grace ticks.
     * Grace ticks come from the grace period set when the overlay is updated.
     *
     * @return the remaining grace ticks
     */
    public int getGraceTicks() {
        return graceTicks;
    }

    /**
     * Decrements the remaining grace ticks by one.
     */
    public void decrementGraceTicks() {
        // There is no floor at zero, so callers must decide when a count at or below zero means
        // destroy.
        graceTicks--;
    }

    /**
     * Returns the UUID of the underlying display entity.
     *
     * @return UUID or null if entity not yet spawned or dead
     */
    public UUID getDisplayEntityUuid() {
        return (displayEntity != null && !displayEntity.isDead()) ? displayEntity.getUniqueId() : null;
    }

    /**
     * Returns the world of this overlay's display entity.
     *
     * @return World or null if entity not yet spawned or dead
     */
    public World getDisplayEntityWorld() {
        return (displayEntity != null && !displayEntity.isDead()) ? displayEntity.getWorld() : null;
    }

    /**
     * Destroys the display entity and marks this segment as not alive.
     */
    public void destroy() {
        if (displayEntity != null && !displayEntity.isDead()) {
            displayEntity.remove();
        }
        // Clearing the field lets a later update() spawn a fresh entity.
        displayEntity = null;
        this.alive = false;
    }

    // ==================== IDENTITY ====================

    /**
     * Checks if this merged segment matches the given parameters with a small spatial tolerance (squared).
     *
     * @param color        the color to match
     * @param start        the starting location to match
     * @param end          the ending location to match
     * @return true if the segment matches approximately
     */
    public boolean matchesApproximate(LasersColor color, Location start, Location end) {
        // Only color and endpoints are matched; direction is not compared separately.
        if (this.mergedColor != color) {
            return false;
        }

        // An overlay that was never updated has no endpoints, so it never matches.
        if (lastStart == null || lastEnd == null) {
            return false;
        }

        return this.lastStart.distanceSquared(start) <= POSITION_MATCH_TOLERANCE_SQ &&
               this.lastEnd.distanceSquared(end) <= POSITION_MATCH_TOLERANCE_SQ;
    }
}
