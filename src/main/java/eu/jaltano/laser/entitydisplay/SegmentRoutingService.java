/*
 * Decides which laser segment each particle position extends, keeping an identity map from
 * particle to the segment it last fed and the beam it belonged to then. A straight-moving particle
 * keeps extending that segment while its direction stays approximately the same; otherwise it
 * joins a compatible segment of its beam's trajectory or starts a new one. A particle inside a
 * gravitational sphere instead owns a gravitational segment whose endpoints are overwritten on
 * every registration to span its latest step. Entries are dropped when the particle dies, when its
 * area is reset, or when its beam changes.
 */
package eu.jaltano.laser.entitydisplay;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.Direction;
import eu.jaltano.laser.LaserBeam;
import eu.jaltano.laser.LaserParticle;

import java.util.IdentityHashMap;
import java.util.Map;

import org.bukkit.Location;

/**
 * Routes particle registrations to the correct
 * {@link LaserSegment} of the particle's trajectory.
 */
public class SegmentRoutingService {

    /**
     * Lazy singleton with no synchronization; the constructor fetches the lifecycle service, so
     * that service must be obtainable on the first call.
     */
    private static SegmentRoutingService INSTANCE;

    private final SegmentLifecycleService lifecycleService;

    /**
     * The segment a particle is currently registered to, with the beam it
     * belonged to at that time.
     */
    private record SegmentEntry(LaserBeam beam, LaserSegment segment) {
    }

    /**
     * Maps each particle to its current segment, keyed by identity.
     */
    private final Map<LaserParticle, SegmentEntry> activeSegments = new IdentityHashMap<>();

    private SegmentRoutingService() {
        this.lifecycleService = SegmentLifecycleService.getInstance();
    }

    public static SegmentRoutingService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SegmentRoutingService();
        }
        return INSTANCE;
    }

    // ===== Routing =====
    /**
     * Registers a particle at its current location in the trajectory.
     *
     * <p>
     * Extends an existing compatible segment via
     * {@link LaserTrajectory#findCompatibleSegment}, or creates a new segment.</p>
     */
    public void registerParticle(LaserParticle particle) {
        // With display entities disabled nothing is routed and the map is left untouched.
        if (!lifecycleService.isDisplayEntityEnabled()) {
            return;
        }

        if (particle.isAffectedByGravitationalSphere()) {
            registerGravitationalParticle(particle);
            return;
        }

        Location transitionOrigin = null;
        // The flag is consumed here so the exit point is used only on the first straight
        // registration after leaving the zone; it becomes the first point fed, joining the
        // straight part to where the curve ended.
        if (particle.hasJustExitedGravitationalZone()) {
            transitionOrigin = particle.getPreviousLocation();
            particle.clearJustExitedGravitationalZone();
        }

        SegmentEntry existingEntry = activeSegments.get(particle);
        // Beams are compared by reference; a particle now carried by another beam loses its old
        // segment and is routed afresh.
        if (existingEntry != null && existingEntry.beam() != particle.getBeam()) {
            activeSegments.remove(particle);
            existingEntry = null;
        }

        // On a first registration the previous location, when known, is fed too, so the segment
        // also covers the step just taken.
        boolean isFirstRegistration = !activeSegments.containsKey(particle);
        if (isFirstRegistration && transitionOrigin == null && particle.getPreviousLocation() != null) {
            transitionOrigin = particle.getPreviousLocation();
        }

        LaserSegment existingSegment = existingEntry != null ? existingEntry.segment() : null;

        if (existingSegment != null) {
            // A gravitational segment, or one whose entity is gone, cannot be extended by a
            // straight particle, so the entry is dropped and routing falls through.
            if (existingSegment.isGravitational()
                    || existingSegment.getAssociatedDisplayEntity() == null
                    || existingSegment.getAssociatedDisplayEntity().isDead()) {
                activeSegments.remove(particle);
                existingSegment = null;
            } else {
                // A matching direction extends the current segment and returns without consulting
                // the trajectory; a turn falls through to the lookup below.
                if (existingSegment.getDirection().isApproximatelySameDirection(particle.getDirection())) {
                    if (transitionOrigin != null) {
                        existingSegment.onParticleRegistered(transitionOrigin);
                    }
                    existingSegment.onParticleRegistered(particle.getLocation());
                    return;
                }
            }
        }

        int areaId = particle.getArea().getAreaId();
        int sourceComponentId = particle.getSourceComponentId();
        Direction dir = particle.getDirection();
        LasersColor color = particle.getColor();
        Location particleLocation = particle.getLocation();

        // The new segment starts at the transition point when there is one, otherwise at the
        // particle's current location.
        Location segmentOrigin = transitionOrigin != null ? transitionOrigin : particleLocation;

        LaserTrajectory compatibleTrajectory = lifecycleService.getOrCreateTrajectory(areaId, particle.getBeam());

        // The lookup uses the current location, not the transition origin.
        LaserSegment compatibleSegment = compatibleTrajectory.findCompatibleSegment(dir, particleLocation);

        // With no match the segment gets its entity and joins the trajectory before any point is
        // fed; in both branches the transition point is fed before the current location.
        if (compatibleSegment == null) {
            LaserSegment newSegment = new LaserSegment(segmentOrigin, dir, color, sourceComponentId);
            newSegment.spawnDisplayEntity();
            compatibleTrajectory.addSegment(newSegment);
            if (transitionOrigin != null) {
                newSegment.onParticleRegistered(transitionOrigin);
            }
            newSegment.onParticleRegistered(particleLocation);
            activeSegments.put(particle, new SegmentEntry(particle.getBeam(), newSegment));
        } else {
            if (transitionOrigin != null) {
                compatibleSegment.onParticleRegistered(transitionOrigin);
            }
            compatibleSegment.onParticleRegistered(particleLocation);
            activeSegments.put(particle, new SegmentEntry(particle.getBeam(), compatibleSegment));
        }
    }

    /**
     * Registers the particle and clamps its segment's end-point to exactly the
     * given location.
     */
    public void registerAndClamp(LaserParticle particle, Location clampPoint) {
        // The clamp runs after registration so it overrides the end that registration just set; if
        // no entry exists afterwards nothing is clamped, and gravitational segments are also given
        // a grace of 2.
        registerParticle(particle);
        SegmentEntry entry = activeSegments.get(particle);
        if (entry != null) {
            entry.segment().clampEndTo(clampPoint);
            if (entry.segment().isGravitational()) {
                entry.segment().markAliveWithGrace(2);
            }
        }
    }

    /**
     * Called when a particle dies. Removes it from the active segments map.
     */
    public void onParticleDied(LaserParticle particle) {
        // Only the routing entry is dropped; the segment and its display entity are left as they
        // are.
        activeSegments.remove(particle);
    }

    /**
     * Resets all routing data for the given area.
     */
    public void reset(int areaId) {
        // Drops every entry whose particle belongs to the area; segments and trajectories are not
        // touched here.
        activeSegments.entrySet().removeIf(e -> e.getKey().getArea().getAreaId() == areaId);
    }

    // ===== Gravitational handling =====
    /**
     * Registers a gravitational particle. Creates a gravitational segment that
     * is updated in-place to follow the particle position.
     */
    private void registerGravitationalParticle(LaserParticle particle) {
        Location previousLoc = particle.getPreviousLocation();
        Location currentLoc = particle.getLocation();

        // Without a previous location there is no step to draw, so the particle is not registered
        // at all.
        if (previousLoc == null) {
            return;
        }

        int areaId = particle.getArea().getAreaId();
        int sourceComponentId = particle.getSourceComponentId();
        LasersColor color = particle.getColor();

        LaserTrajectory compatibleTrajectory = lifecycleService.getOrCreateTrajectory(areaId, particle.getBeam());

        SegmentEntry existingEntry = activeSegments.get(particle);
        if (existingEntry != null && existingEntry.beam() != particle.getBeam()) {
            activeSegments.remove(particle);
            existingEntry = null;
        }

        LaserSegment existingSegment = existingEntry != null ? existingEntry.segment() : null;

        // A live gravitational segment is reused with both endpoints replaced, so it always spans
        // only the latest step.
        if (existingSegment != null && existingSegment.isGravitational()
                && existingSegment.getAssociatedDisplayEntity() != null
                && !existingSegment.getAssociatedDisplayEntity().isDead()) {
            existingSegment.setEndpoints(previousLoc, currentLoc);
            return;
        }

        // Leaving a straight segment feeds it the previous location so it reaches the point where
        // the curve begins; the old entry is dropped either way.
        if (existingSegment != null) {
            if (!existingSegment.isGravitational()) {
                existingSegment.onParticleRegistered(previousLoc);
            }
            activeSegments.remove(particle);
        }

        double dx = currentLoc.getX() - previousLoc.getX();
        double dy = currentLoc.getY() - previousLoc.getY();
        double dz = currentLoc.getZ() - previousLoc.getZ();
        // The direction is the raw step delta, e.g. previous (0,0,0) and current (0.5,-0.1,0) give
        // (0.5,-0.1,0).
        Direction effectiveDir = new Direction(dx, dy, dz);

        LaserSegment newSegment = new LaserSegment(previousLoc, effectiveDir, color, sourceComponentId);
        // The gravitational flag is set before the entity is spawned and before the endpoints are
        // set.
        newSegment.setGravitational(true);
        newSegment.spawnDisplayEntity();
        compatibleTrajectory.addSegment(newSegment);

        newSegment.setEndpoints(previousLoc, currentLoc);
        activeSegments.put(particle, new SegmentEntry(particle.getBeam(), newSegment));
    }
}
