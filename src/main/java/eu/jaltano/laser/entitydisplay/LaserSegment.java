package eu.jaltano.laser.entitydisplay;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.Direction;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.entity.BlockDisplay;

/**
 * Represents a single segment of a laser's trajectory.
 * Handles the lifecycle of the laser particle visuals.
 */
public class LaserSegment {

    /**
     * The ID of the laser cannon or cube that generated this segment.
     */
    @Getter
    private final int sourceComponentId;

    /**
     * The color of the laser for this segment.
     */
    @Getter
    private final LasersColor lasersColor;

    /**
     * The direction the laser is traveling.
     */
    @Getter
    private final Direction direction;

    // ==================== SEGMENT LIFECYCLE ====================
    /**
     * The starting point of the laser in world coordinates.
     */
    @Getter
    private final Location origin;

    /**
     * The Display Entity visual representation (single BlockDisplay clone).
     */
    @Getter
    @Setter
    private BlockDisplay associatedDisplayEntity;

    /**
     * Smallest seen distance point, if shot in one direction.
     */
    private Location closestPoint;
    /**
     * Farthest seen distance point, if shot in one direction.
     */
    private Location farthestPoint;

    /**
     * Optional: clamp var, in the event the laser hits a block (e.g. a mirror cube).
     */
    private Location clampedEnd;

    // Segment lifecycle state
    /**
     * Whether the segment is currently active (was fed particles this tick).
     */
    @Getter
    private boolean alive;

    /**
     * Remaining ticks the segment is kept alive without particle feeds.
     * Set by markAliveWithGrace(), reset to 0 when a particle is registered,
     * and decremented by beginNewTickCycle().
     */
    private int graceTicks;

    /**
     * True until the first particle registration of the current tick.
     * Set by beginNewTickCycle(); the first registration resets closestPoint/farthestPoint.
     */
    private boolean firstRegistrationThisTick;

    /**
     * Last known start point (closestPoint) from the previous tick cycle.
     * Used when no particles are registered during a tick.
     */
    private Location lastKnownStart;

    /**
     * Last known end point (farthestPoint or clampedEnd) from the previous tick cycle.
     * Used when no particles are registered during a tick.
     */
    private Location lastKnownEnd;

    /**
     * If true, this segment is purely an optimization clone that shouldn't be mutated
     * by new particles falling along the same trajectory. It prevents shrinking/hiding
     * legitimately active branches.
     */
    @Getter
    @Setter
    private boolean gravitational;

    /**
     * Whether this segment was fed with particles within 0.75 blocks
     * of its origin during the current tick.
     */
    private boolean fedNearOriginThisTick;

    /**
     * Whether this segment was fed near its origin during the PREVIOUS tick cycle.
     * Snapshot created by beginNewTickCycle() before resetting fedNearOriginThisTick.
     * Used by findCompatibleSegment() to decide whether particles near the origin may attach.
     */
    @Getter
    private boolean wasFedNearOriginLastTick;

    /**
     * When true, this segment's fully visible range is entirely covered by a merged segment.
     * Rendering should be paused but recompute() should still run to keep endpoint tracking fresh.
     */
    @Getter
    private boolean mergeHiddenFully;

    /**
     * When non-null, this segment has a visible prefix from origin to this point
     * (the portion NOT covered by the merged segment).
     */
    @Getter
    private Location mergeVisibleStart;

    /**
     * When non-null, this segment has a visible suffix from this point to its geometric end
     * (the portion NOT covered by the merged segment).
     */
    @Getter
    private Location mergeVisibleEnd;

    /**
     * Marks this segment as alive for the current tick.
     */
    public void markAlive() {
        // Unlike markAliveWithGrace, this does not change graceTicks.
        this.alive = true;
    }

    /**
     * Marks this segment as alive with a grace period before destruction.
     * The grace ticks allow the segment to survive briefly without particle feeds.
     *
     * @param ticks number of ticks to keep alive after the last particle feed
     */
    public void markAliveWithGrace(int ticks) {
        this.alive = true;
        this.graceTicks = ticks;
    }

    /**
     * Creates a new laser segment.
     *
     * @param origin the starting point of the segment
     * @param direction the direction the laser is traveling
     * @param color the color of the laser
     * @param sourceComponentId the ID of the component that generated this laser
     */
    public LaserSegment(Location origin, Direction direction, LasersColor color,
                        int sourceComponentId) {
        // Origin and direction are cloned so that later changes to the caller's objects cannot
        // move the segment.
        this.origin = origin.clone();
        this.direction = direction.clone();
        this.lasersColor = color;
        this.sourceComponentId = sourceComponentId;
        this.alive = true;
        this.firstRegistrationThisTick = true;
        // Both origin flags start true, so particles at the origin can attach during the segment's
        // first tick.
        this.wasFedNearOriginLastTick = true;
        this.fedNearOriginThisTick = true;
    }

    public void spawnDisplayEntity() {
        SegmentRenderer.getInstance().spawn(this);
    }

    public void destroy() {
        SegmentRenderer.getInstance().destroy(this);
        // The segment is marked dead after the renderer call, so the renderer still sees it as
        // alive while removing it.
        this.alive = false;
    }

    /**
     * Updates segment geometry with a newly registered particle location.
     *
     * If clampedEnd is set (indicating a known obstruction), it is preserved.
     * Otherwise, farthestPoint is updated.
     *
     * @param particleLocation the location where a particle was just registered
     */
    public void onParticleRegistered(Location particleLocation) {
        // Mark as alive - a particle was registered this tick
        this.alive = true;
        // A real feed cancels any pending grace period, so the segment dies on the first tick it
        // goes unfed.
        this.graceTicks = 0;

        // Reset endpoints on the first registration of each tick cycle.
        if (firstRegistrationThisTick) {
            // Endpoints are rebuilt from this tick's particles only, so the segment can both
            // shrink and grow from tick to tick.
            closestPoint = null;
            farthestPoint = null;
            clampedEnd = null;
            firstRegistrationThisTick = false;
        }

        // Track whether this segment is still "extending from its origin".
        // 0.5625 u² = dist ≤ 0.75 u, i.e. MAX_SEGMENT_GAP.
        if (!fedNearOriginThisTick && origin.distanceSquared(particleLocation) <= 0.5625) {
            fedNearOriginThisTick = true;
        }

        // Always update closestPoint for the backward end, even if clamped.
        updateClosestPoint(particleLocation);

        // Forward end (clampedEnd vs farthestPoint):
        // If a forward endpoint is already clamped, don't update farthestPoint.
        // This prevents particles past the obstruction from pushing the end beyond it.
        if (clampedEnd != null) {
            // Once clamped, further particles cannot extend the end; only the next tick's reset or
            // setEndpoints clears the clamp.
            return;
        }

        updateFarthestPoint(particleLocation);
    }

    /**
     * Sets an explicit endpoint for this segment (e.g., when hitting an obstacle).
     * Overrides farthestPoint and will be preserved by onParticleRegistered().
     *
     * @param impactLocation the impact location to clamp the segment end to
     */
    public void clampEndTo(Location impactLocation) {
        // A null impact is ignored, which leaves any existing clamp in place.
        if (impactLocation != null) {
            // The location is copied so the caller can reuse its object afterwards.
            this.clampedEnd = impactLocation.clone();
        }
    }

    public void setEndpoints(Location start, Location end) {
        this.alive = true;
        this.graceTicks = 0;
        // This setter has no null checks, so null start or end throws on clone.
        this.firstRegistrationThisTick = false; // Prevent reset if particles are registered later this tick
        this.clampedEnd = null; // Prevent any previous clamp from overriding the newly set end location
        this.closestPoint = start.clone();
        this.farthestPoint = end.clone();
    }

    /**
     * Resets the alive flag for a new tick cycle.
     * Called at the start of each tick before particles are registered.
     * Also decrements grace ticks if the segment is waiting for re-feed.
     */
    public void beginNewTickCycle() {
        // A segment with grace left stays alive without feeds; for example, markAliveWithGrace(2)
        // keeps it alive through two unfed cycles.
        if (this.graceTicks > 0) {
            this.graceTicks--;
            this.alive = true;
        } else {
            this.alive = false;
        }
        this.firstRegistrationThisTick = true;
        // Snapshot the "fed near origin" signal before resetting,
        // so findCompatibleSegment() can still see the previous tick's origin state.
        this.wasFedNearOriginLastTick = this.fedNearOriginThisTick;
        this.fedNearOriginThisTick = false;

        // Reset merge overlap state
        this.mergeHiddenFully = false;
        this.mergeVisibleStart = null;
        this.mergeVisibleEnd = null;

        // Store current endpoints as "last known".
        // These are used by getEffectiveStart()/getEffectiveEnd() when onParticleRegistered()
        // is NOT called this tick.
        if (this.closestPoint != null) {
            // The reference is kept rather than copied; this is safe because the next tick nulls
            // closestPoint instead of mutating it.
            this.lastKnownStart = this.closestPoint;
        }
        Location currentEnd = this.clampedEnd != null ? this.clampedEnd : this.farthestPoint;
        if (currentEnd != null) {
            this.lastKnownEnd = currentEnd;
        }
    }

    /**
     * Sets this segment as fully hidden by a merged segment.
     * Called during the merge pass when this segment's entire effective range is covered.
     */
    public void setMergeHiddenFully() {
        this.mergeHiddenFully = true;
    }

    /**
     * Sets the visible prefix start boundary (segment is covered at its end).
     */
    public void setMergeVisibleStart(Location visibleStart) {
        this.mergeVisibleStart = visibleStart;
    }

    /**
     * Sets the visible suffix end boundary (segment is covered at its start).
     */
    public void setMergeVisibleEnd(Location visibleEnd) {
        this.mergeVisibleEnd = visibleEnd;
    }

    /**
     * Returns the effective (canonical) start point for this segment.
     * <p>
     * This is a read-only computed property — it never mutates closestPoint/farthestPoint.
     * <ul>
     *   <li>Closest point when set (and distinct from farthest), else the last known start, else origin</li>
     * </ul>
     *
     * @return the canonical start point
     */
    public Location getEffectiveStart() {
        if (this.closestPoint != null) {
            // A start and end that coincide (within 1e-9 squared, i.e. a single particle) give a
            // zero-length segment, so the previous start or the origin is used instead.
            if (this.farthestPoint != null && this.closestPoint.distanceSquared(this.farthestPoint) < 1e-9) {
                return this.lastKnownStart != null ? this.lastKnownStart : this.origin;
            }
            return this.closestPoint;
        }
        // No particles registered this tick.
        // Fall back to the last known start from the previous tick.
        return this.lastKnownStart != null ? this.lastKnownStart : this.origin;
    }

    /**
     * Returns the effective (canonical) end point for this segment.
     * <p>
     * This is a read-only computed property — it never mutates clampedEnd/farthestPoint.
     * Priority: clamped end (obstruction) > farthest point (furthest particle) > last known end.
     *
     * @return the canonical end point
     */
    public Location getEffectiveEnd() {
        // Priority 1: Explicit clamp (obstruction). Never overwritten by particle feeds.
        if (this.clampedEnd != null) {
            return this.clampedEnd;
        }

        // Priority 2: Farthest point from particles.
        if (this.farthestPoint != null) {
            return this.farthestPoint;
        }

        // Priority 3: Last known end from the previous tick.
        // Used when no particles were registered this tick.
        return this.lastKnownEnd;
    }

    /**
     * Recomputes the geometry and updates the display entity's visual position/scaling.
     * Called after all particles have been registered for this segment in the current tick.
     */
    public void recompute() {
        SegmentRenderer.getInstance().recompute(this);
    }

    // ==================== INTERNAL ====================
    /**
     * Updates the closest point.
     */
    private void updateClosestPoint(Location loc) {
        if (closestPoint == null) {
            closestPoint = loc.clone();
        } else {
            double currentDistSq = closestPoint.distanceSquared(origin);
            double newDistSq = loc.distanceSquared(origin);

            if (newDistSq < currentDistSq) {
                // This copies in place rather than replacing, to avoid allocation; world, yaw and
                // pitch stay from the first clone.
                copyLocation(loc, closestPoint);
            }
        }
    }

    /**
     * Updates the farthest point.
     */
    private void updateFarthestPoint(Location loc) {
        if (farthestPoint == null) {
            farthestPoint = loc.clone();
        } else {
            double currentDistSq = farthestPoint.distanceSquared(origin);
            double newDistSq = loc.distanceSquared(origin);

            if (newDistSq > currentDistSq) {
                copyLocation(loc, farthestPoint);
            }
        }
    }

    /**
     * Helper to manually copy X, Y, Z from source to target to avoid new allocations.
     */
    private static void copyLocation(Location source, Location target) {
        target.setX(source.getX());
        target.setY(source.getY());
        target.setZ(source.getZ());
    }
}
