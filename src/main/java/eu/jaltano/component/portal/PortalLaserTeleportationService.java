package eu.jaltano.component.portal;

import eu.jaltano.area.service.component.LaserParticleUpdateService;
import eu.jaltano.component.Direction;
import eu.jaltano.laser.LaserParticle;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Service for teleporting laser particles through linked portals.
 */
public class PortalLaserTeleportationService {

    private static PortalLaserTeleportationService INSTANCE;

    /** Offset along the exit portal's normal applied to the teleported particle. */
    private static final double ACCURACY = 0.05;

    private PortalLaserTeleportationService() {
    }

    /**
     * Gets the singleton instance.
     *
     * @return the instance
     */
    public static PortalLaserTeleportationService getInstance() {
        // The instance is created on first use.
        if (INSTANCE == null) {
            INSTANCE = new PortalLaserTeleportationService();
        }
        return INSTANCE;
    }

    /**
     * Tries to teleport a laser particle through a linked portal. If a portal hit
     * is detected, spawns a new particle at the exit portal with transformed
     * position and direction. At most one portal is used per call.
     *
     * @param particle the particle to check
     * @return true if the particle was teleported through a portal
     */
    public boolean tryTeleportLaser(LaserParticle particle) {
        int areaId = particle.getArea().getAreaId();
        List<Portal> portals = PortalManager.getInstance().getPortalsInArea(areaId);
        if (portals.isEmpty()) {
            return false;
        }

        Location particlePos = particle.getLocation();

        for (Portal portal : portals) {
            // The 1.5 radius encloses the whole hit box, whose far corner lies at sqrt(0.9² + 0.4²
            // + 0.55²), about 1.13. So the cheap check never drops a real hit.
            Location displayCenter = portal.getDisplayCenter();

            // Cheap distance check
            if (displayCenter.distanceSquared(particlePos) > 2.25) { // 1.5^2
                continue;
            }

            // Hit detection using orientation-aware coordinates
            Vector diff = particlePos.toVector().subtract(displayCenter.toVector());
            Vector longAxis = portal.getLongAxisVector();
            Vector shortAxis = portal.getShortAxisVector();
            Vector normal = portal.getNormalVector();

            // Absolute projections make the hit box symmetric. It measures 1.8 by 0.8 in the face
            // and reaches 0.55 to either side of the plane.
            double projL = Math.abs(diff.dot(longAxis));
            double projS = Math.abs(diff.dot(shortAxis));
            double projN = Math.abs(diff.dot(normal));

            // Rectangle bounds: LONG_SIZE=1.8 -> half=0.9, SHORT_SIZE=0.8 -> half=0.4
            if (projL > 0.90f || projS > 0.40f || projN > 0.55) {
                continue;
            }

            // Directivity check: laser must travel INTO the portal
            if (particle.getDirection().dot(normal) >= 0) {
                // A dot product of 0 or more means moving along or out of the face, so only lasers
                // entering from the front are teleported. This also makes denom below negative.
                continue;
            }

            Portal exit = portal.getLinkedPortal();
            if (exit == null) {
                // An unlinked portal is skipped without ending the loop, so a later portal in the
                // list can still catch the particle.
                continue;
            }

            // Try to find the exact surface intersection point by intersecting the
            // particle's segment [prevLocation -> particleLocation] with the portal plane.
            Location previousLoc = particle.getPreviousLocation();
            if (previousLoc == null) {
                // Without a previous location, the segment collapses to the current position,
                // which then serves as the entry point.
                previousLoc = particlePos;
            }
            Vector direction = particle.getDirection();
            double denom = direction.dot(normal);
            Location intersectionPoint;
            if (Math.abs(denom) > 1e-10) {
                // t is measured in units of direction from the previous location. Only a crossing
                // within 0 to 1 counts, and otherwise the current position is used.
                double t = displayCenter.toVector().subtract(previousLoc.toVector()).dot(normal) / denom;
                if (t >= 0.0 && t <= 1.0) {
                    Vector intersection = previousLoc.toVector().add(direction.clone().multiply(t));
                    intersectionPoint = new Location(particlePos.getWorld(), intersection.getX(), intersection.getY(), intersection.getZ());
                } else {
                    intersectionPoint = particlePos;
                }
            } else {
                intersectionPoint = particlePos;
            }
            // The clamp point is set on the incoming particle before the exit particle exists.
            particle.setPendingClampPoint(intersectionPoint);

            // Transform particle relative position on entry portal to exit portal
            Vector relativeVec = intersectionPoint.toVector().subtract(portal.getDisplayCenter().toVector());
            Vector transformedRelative = PortalTransformation.transformVector(relativeVec, portal, exit);
            Vector exitNormal = exit.getNormalVector();
            // The spawn point is pushed 0.05 off the exit face along its normal, so it starts in
            // front of the exit rather than on it.
            Vector exitPos = exit.getDisplayCenter().toVector().add(transformedRelative).add(exitNormal.multiply(ACCURACY));

            // Transform direction
            Vector transformedDir = PortalTransformation.transformVector(particle.getDirection(), portal, exit);
            Direction newDirection = new Direction(transformedDir);

            // Propagate origin sender IDs
            Location exitLocation = new org.bukkit.Location(
                    exit.getDisplayCenter().getWorld(), exitPos.getX(), exitPos.getY(), exitPos.getZ());
            // Color, light level and origin sender ids carry over, so the exit particle continues
            // the same beam.
            LaserParticle newParticle = new LaserParticle(null, exitLocation, newDirection,
                    particle.getColor(), particle.getArea(), particle.getLightLevel(),
                    particle.getOriginSenderIds());

            // Copy exit portal footprint so the new particle knows where it came from
            newParticle.setPortalExitFootprint(exit.getFootprintBlocks());

            LaserParticleUpdateService.getInstance().addLaserParticle(particle.getArea(), newParticle);
            // Only the first matching portal in the area list's order is used per call.
            return true;
        }

        return false;
    }
}
