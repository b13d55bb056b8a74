package eu.jaltano.component.cubedistributor.service;

import eu.jaltano.area.Area;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.portal.Portal;
import eu.jaltano.component.portal.PortalManager;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Singleton service responsible for detecting {@link Cube} collisions with
 * active {@link Portal}s and teleporting the cube to the linked portal.
 *
 * <h3>Detection algorithm</h3>
 * For each candidate portal (same area, not destroyed) the service:
 * <ol>
 *   <li>Builds the portal's detection plane, centred on the portal's display
 *       centre, with the portal's normal vector.</li>
 *   <li>Checks whether the cube's displacement segment
 *       {@code [oldCenter, newCenter]} goes from the normal side of the plane
 *       ({@code d > 0}) onto or behind it ({@code d <= 0}).</li>
 *   <li>Computes the exact crossing point (linear interpolation) and verifies
 *       it lies within the portal's rectangular bounds (half-width
 *       {@code 0.4}, half-height {@code 0.9}).</li>
 * </ol>
 *
 * <h3>Teleportation</h3>
 * <ul>
 *   <li>Position: linked portal's display centre + {@code exitNormal × 0.5}.</li>
 *   <li>Velocity: {@code |currentVelocity| × exitPortal.normalVector} —
 *       preserves speed magnitude, adopts exit direction.</li>
 * </ul>
 *
 */
public final class CubePortalTeleportationService {

    /**
     * Lazily created by getInstance with no synchronisation, so the first call is expected on a
     * single thread, such as the server main thread.
     */
    private static CubePortalTeleportationService INSTANCE = null;

    /**
     * How far (in blocks) the exit point is offset from the exit portal's
     * display centre along its normal.
     */
    private static final double EXIT_OFFSET = 0.5;

    public static CubePortalTeleportationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CubePortalTeleportationService();
        }
        return INSTANCE;
    }

    private CubePortalTeleportationService() {
    }

    /**
     * Attempts to teleport the cube through any active portal it crossed
     * during the segment {@code (oldLocation → newLocation)}.
     *
     * <p>If the cube is held, the call is a no-op.
     *
     * <p>Only the first matching portal (linked pair, both non-destroyed)
     * triggers a teleport. Returns {@code false} if no portal matched or if
     * the cube is held.
     *
     * @return {@code true} if the cube was teleported through a portal
     */
    public boolean tryTeleportCube(Cube cube, Area area,
                                   Location oldLocation, Location newLocation) {
        if (cube.isHeld()) {
            return false;
        }

        // The iteration order of the area's portals decides which portal wins when one move
        // crosses two planes, because the loop returns on the first teleport.
        for (Portal portal : PortalManager.getInstance().getPortalsInArea(area.getAreaId())) {
            if (portal.isDestroyed()) {
                continue;
            }
            // Entry is tested before the link so that a portal without a usable partner is skipped
            // and the search goes on to the remaining portals.
            if (!detectPortalEntry(oldLocation, newLocation, portal)) {
                continue;
            }
            Portal linked = portal.getLinkedPortal();
            if (linked == null || linked.isDestroyed()) {
                continue;
            }
            teleport(cube, portal, linked);
            return true;
        }
        return false;
    }

    /**
     * Returns {@code true} if the cube's movement segment crosses the portal's
     * detection plane from its normal side AND the crossing point lies within
     * the portal's rectangular bounds.
     */
    private boolean detectPortalEntry(Location oldLoc, Location newLoc, Portal portal) {
        Vector n = portal.getNormalVector();
        // The detection plane goes through the portal's display centre.
        Vector detC = portal.getDisplayCenter().toVector();

        Vector pA = oldLoc.toVector();
        Vector pB = newLoc.toVector();
        // Signed distance of each endpoint from the detection plane.
        double dA = pA.clone().subtract(detC).dot(n);
        // A positive value means the point is on the side the normal points to. This only gives a
        // distance in blocks when the normal has unit length.
        double dB = pB.clone().subtract(detC).dot(n);

        // Only a move starting in front of the plane (d > 0) and ending on
        // or behind it (d <= 0) counts as an entry.
        if (dA <= 0 || dB > 0) {
            // A cube at rest exactly on the plane has dA = 0 and is rejected, so it cannot trigger
            // again without first moving back in front.
            return false;
        }

        // Compute the parameter t at which the segment crosses the plane.
        double t = dA / (dA - dB);
        Vector crossing = pA.clone().add(pB.clone().subtract(pA).multiply(t));

        // Check that the crossing point lies within the portal's rectangle.
        return isWithinPortalBounds(crossing, portal);
    }

    /**
     * Returns {@code true} if {@code point} is within the rectangular area
     * spanned by the portal's half-height (0.9) in the long-axis direction
     * and half-width (0.4) in the short-axis direction, measured from the
     * portal's display centre.
     */
    private boolean isWithinPortalBounds(Vector point, Portal portal) {
        Vector relative = point.clone().subtract(portal.getDisplayCenter().toVector());
        Vector longAxis = portal.getLongAxisVector();
        Vector shortAxis = portal.getShortAxisVector();

        // The absolute value makes the rectangle symmetric about the display centre. Depth along
        // the normal is not checked because the crossing point is already on the plane.
        double projL = Math.abs(relative.dot(longAxis));
        double projS = Math.abs(relative.dot(shortAxis));

        // 0.9f widened to double is not exactly 0.9, which shifts the edge by a negligible amount.
        double halfHeight = 0.9f;
        double halfWidth = 0.4f;

        // Both limits are inclusive, so a crossing exactly on the rim still counts.
        return projL <= halfHeight && projS <= halfWidth;
    }

    /**
     * Teleports the cube from the entry portal to the exit portal, preserving
     * its speed magnitude and adopting the exit portal's direction.
     */
    private void teleport(Cube cube, Portal entry, Portal exit) {
        // The entry portal is not used in the computation. Only the exit portal's geometry sets
        // the new position and direction.
        Vector exitNormal = exit.getNormalVector();

        // Exit position: exit portal's display centre + EXIT_OFFSET along its normal.
        Vector exitPos = exit.getDisplayCenter().toVector().add(exitNormal.clone().multiply(EXIT_OFFSET));
        Location newLocation = new Location(
                exit.getDisplayCenter().getWorld(),
                exitPos.getX(), exitPos.getY(), exitPos.getZ());

        // The cube is placed 0.5 along the exit normal, on its positive side. A later move toward
        // the exit portal therefore starts with d > 0 and can enter it again.
        cube.setLocation(newLocation);
        // Teleporting takes the cube off any surface.
        cube.setLanded(false);

        // Preserve speed magnitude; adopt the exit portal's outgoing direction.
        double entrySpeed = cube.getVelocity().length();
        // Direction is fully replaced: a cube entering at speed 2 leaves at speed 2 along the exit
        // normal, whatever its entry angle. It keeps that speed only if the normal has unit
        // length.
        cube.setVelocity(exitNormal.clone().multiply(entrySpeed));

        // Snap the rendered model to the exit position.
        if (cube.getItemDisplay() != null && !cube.getItemDisplay().isDead()) {
            // The render entity is moved separately from the logical location. A dead or missing
            // display is left alone, and the cube still moves.
            cube.getItemDisplay().teleport(newLocation);
        }
    }
}
