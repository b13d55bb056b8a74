package eu.jaltano.laser.entitydisplay;

import eu.jaltano.component.Direction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;

import org.bukkit.Location;

/**
 * Represents a laser trajectory (all segments of a single particle beam).
 */
public class LaserTrajectory {

    /** Maximum distance from the trajectory line for a point to count as collinear. */
    public static final double COLLINEARITY_THRESHOLD = 0.25 + 0.1;

    /**
     * The live list is exposed, so outside changes bypass prune and destroy.
     */
    @Getter
    private final List<LaserSegment> segments;

    /**
     * Creates a new laser trajectory.
     */
    public LaserTrajectory() {
        this.segments = new ArrayList<>();
    }

    /**
     * Adds a segment to this trajectory.
     *
     * @param segment the segment to add
     */
    public void addSegment(LaserSegment segment) {
        segments.add(segment);
    }

    /**
     * Gets the last segment of this trajectory.
     *
     * @return the last segment, or null if empty
     */
    public LaserSegment getLastSegment() {
        if (segments.isEmpty()) {
            return null;
        }
        return segments.get(segments.size() - 1);
    }

    public void beginNewTickCycle() {
        for (LaserSegment segment : segments) {
            segment.beginNewTickCycle();
        }
    }

    public void recomputeAndPrune() {
        // Pruning runs first so dead segments are destroyed without being recomputed.
        prune();
        recomputeSegments();
    }

    /**
     * Prunes this trajectory by finding and removing (and destroying) any dead segments.
     * Called after particle feeds to clean up segments whose component stopped firing.
     */
    public void prune() {
        Iterator<LaserSegment> it = segments.iterator();
        while (it.hasNext()) {
            LaserSegment seg = it.next();
            if (!seg.isAlive()) {
                // The segment is destroyed before it is removed from the list, so its entity is
                // released even though the trajectory drops the segment.
                seg.destroy();
                it.remove();
            }
        }
    }

    public void recomputeSegments() {
        // Recompute geometry for surviving segments
        for (LaserSegment seg : segments) {
            seg.recompute();
        }
    }

    /**
     * Destroys all segments in this trajectory.
     */
    public void destroy() {
        for (LaserSegment seg : segments) {
            seg.destroy();
        }
        segments.clear();
    }

    /**
     * Finds a segment that can receive a particle from the given direction and location.
     * <ol>
     *   <li>Last segment matching (most recent trajectory)</li>
     *   <li>Any segment matching direction + collinearity + origin check</li>
     * </ol>
     * <p>
     * The origin check (via {@link #isSegmentCompatible}) prevents splitting a beam from
     * one segment into two parallel segments. When a particle lies near a segment's origin,
     * it only matches if that segment was fed near its origin during the previous tick;
     * otherwise no segment matches and a new one can be created at that point.
     *
     * @param dir             particle direction
     * @param particleLocation particle location
     * @return compatible segment if found, null otherwise
     */
    public LaserSegment findCompatibleSegment(Direction dir, Location particleLocation) {
        // Try last segment first (most recent direction already set)
        LaserSegment last = getLastSegment();
        // Checking the last segment first keeps a continuing beam attached to its most recent
        // segment; the later scan returns the first match in insertion order.
        if (last != null && isSegmentCompatible(last, dir, particleLocation)) {
            return last;
        }

        // Try any segment with matching direction + collinearity + origin check
        for (LaserSegment seg : segments) {
            if (seg == last) continue; // Already checked above
            if (isSegmentCompatible(seg, dir, particleLocation)) {
                return seg;
            }
        }

        // No compatible segment found
        return null;
    }

    /**
     * Checks whether a particle can be attached to this segment.
     * <p>
     * Two conditions must both be met:
     * <ol>
     *   <li>Directional compatibility: same direction + collinear</li>
     *   <li>Origin-gap check: the particle does NOT lie near this segment's origin,
     *       OR this segment was fed particles near its origin last tick.</li>
     * </ol>
     * <p>
     * The origin-gap check prevents splitting a beam from one segment into two
     * overlapping parallel segments.
     * <p>
     * However, the origin-gap check is relaxed when the segment was fed near its origin
     * in the previous tick ({@code wasFedNearOriginLastTick}).
     *
     * @param segment the segment to check
     * @param dir the direction of the particle
     * @param particleLocation the location of the particle
     * @return true if the particle can be attached to this segment
     */
    private static boolean isSegmentCompatible(LaserSegment segment, Direction dir, Location particleLocation) {
        // STRICT REJECTION: Gravitational segments must NEVER be extended by new particles.
        if (segment.isGravitational()) {
            // Gravitational segments are only removed through the alive and grace path, never by
            // being extended.
            return false;
        }

        // Check 1: Same direction
        boolean sameDir = segment.getDirection().isApproximatelySameDirection(dir);
        if (!sameDir) {
            return false;
        }

        // Check 2: Collinear
        boolean collinear = isCollinear(segment.getOrigin(), segment.getDirection(), particleLocation);
        if (!collinear) {
            return false;
        }

        // Check 3: Origin-gap check. A particle within 0.75 u (0.5625 u²) of the origin
        // only matches when the segment was fed near its origin during the previous tick.
        if (segment.getOrigin().distanceSquared(particleLocation) <= 0.5625) {
            // A particle near the origin matches only if the origin was fed last tick; otherwise
            // it returns null and the caller can start a new segment there.
            return segment.isWasFedNearOriginLastTick();
        }
        return true;
    }

    /**
     * Checks if a point is collinear with the trajectory defined by {@code origin} and {@code direction}.
     * Uses the squared distance from the point to the closest point on the trajectory line.
     *
     * @param origin    the origin of the trajectory
     * @param direction the direction of the trajectory
     * @param point     the point to check
     * @return true if the point is within the collinearity threshold
     */
    public static boolean isCollinear(Location origin, Direction direction, Location point) {
        // Worlds are compared by reference; different worlds never match.
        if (origin.getWorld() != point.getWorld()) {
            return false;
        }

        double apx = point.getX() - origin.getX();
        double apy = point.getY() - origin.getY();
        double apz = point.getZ() - origin.getZ();

        double dx = direction.getX();
        double dy = direction.getY();
        double dz = direction.getZ();

        // The direction is normalized here because the cross-product distance is only valid for a
        // unit vector.
        double dirLen = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dirLen < DisplayEntityConstants.DIRECTION_ZERO_THRESHOLD) {
            return false;
        }
        dx /= dirLen;
        dy /= dirLen;
        dz /= dirLen;

        // |AP x d| with a unit d is the perpendicular distance from the point to the infinite
        // line; points behind the origin also pass.
        double cx = apy * dz - apz * dy;
        double cy = apz * dx - apx * dz;
        double cz = apx * dy - apy * dx;

        double distSq = cx * cx + cy * cy + cz * cz;

        // The threshold is 0.35 blocks, so the squared limit is 0.1225.
        return distSq <= LaserTrajectory.COLLINEARITY_THRESHOLD * LaserTrajectory.COLLINEARITY_THRESHOLD;
    }
}
