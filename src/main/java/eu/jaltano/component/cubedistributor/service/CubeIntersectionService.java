package eu.jaltano.component.cubedistributor.service;

import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeManager;

import java.util.Optional;

import org.bukkit.util.Vector;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CubeIntersectionService {

    private static CubeIntersectionService INSTANCE;

    public static CubeIntersectionService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CubeIntersectionService();
        }
        return INSTANCE;
    }

    private CubeIntersectionService() {
    }

    // Cube half-size in metres (0.5 block)
    private static final float HALF_SIZE = 0.25f;

    public static final class HitResult {
        public final double t;
        public final Vector hitPoint;

        public HitResult(double t, Vector hitPoint) {
            this.t = t;
            this.hitPoint = hitPoint;
        }
    }

    public static final class CubeHit {
        public final Cube cube;
        public final HitResult hit;

        public CubeHit(Cube cube, HitResult hit) {
            this.cube = cube;
            this.hit = hit;
        }
    }

    /**
     * Segment / OBB intersection against the given cube's hitbox, taking into account the
     * rotation applied to held cubes.
     *
     * <p>The check uses the cube centre ({@link Cube#getLocation()}) and the OBB:
     * <ul>
     *   <li>Local axis 0 → X</li>
     *   <li>Local axis 1 → Y</li>
     *   <li>Local axis 2 → Z (the cube's "forward" axis aligned with {@link Cube#getOrientation()}).</li>
     * </ul>
     * For a cube that is not held the orientation is identity; for a held cube it follows the
     * orientation's eye direction, so the box is rotated to match.
     *
     * @param start ray origin in world coordinates
     * @param end   end of the segment in world coordinates (corresponds to t = 1)
     */
    public Optional<HitResult> intersectSegment(Cube cube, Vector start, Vector end) {
        if (cube.getLocation().getWorld() == null) return Optional.empty();
        // A zero-length segment never hits, even when it lies inside a cube.
        if (start.getX() == end.getX() && start.getY() == end.getY() && start.getZ() == end.getZ()) {
            return Optional.empty();
        }
        Vector3f center = new Vector3f(
            (float) cube.getLocation().getX(),
            (float) cube.getLocation().getY(),
            (float) cube.getLocation().getZ()
        );
        // Held cubes get a rotated box; all others stay axis-aligned.
        Quaternionf rotation = computeOBBRotation(cube);

        // Transform the ray into the OBB local space used by the slab method
        Quaternionf invRotation = new Quaternionf(rotation).invert();
        Vector3f localStart = new Vector3f(
            (float) (start.getX() - center.x),
            (float) (start.getY() - center.y),
            (float) (start.getZ() - center.z)
        );
        // Rotating both ends by the inverse lets the box be tested as an axis-aligned cube of side
        // 2 * HALF_SIZE around the origin.
        invRotation.transform(localStart);
        Vector3f localEnd = new Vector3f(
            (float) (end.getX() - center.x),
            (float) (end.getY() - center.y),
            (float) (end.getZ() - center.z)
        );
        invRotation.transform(localEnd);
        // dir is not normalised, so t is a fraction of the segment: 0 at start, 1 at end.
        Vector3f dir = new Vector3f(localEnd).sub(localStart);

        // Axis-aligned slab intersection in local space
        float tEnter = 0f;
        // The bounds clip the result to the segment; a start inside the box gives t = 0 and the
        // start point as hit.
        float tExit = 1f;
        for (int axis = 0; axis < 3; axis++) {
            float s = component(localStart, axis);
            float d = component(dir, axis);
            // The segment runs parallel to this pair of faces: it can hit only if it already lies
            // between them.
            if (Math.abs(d) < 1e-6f) {
                if (s < -HALF_SIZE || s > HALF_SIZE) {
                    return Optional.empty();
                }
            } else {
                // Example: local start x = -1 and dir x = 2 give t1 = 0.375 and t2 = 0.625, so the
                // segment enters at 37.5 % of its length.
                float t1 = (-HALF_SIZE - s) / d;
                float t2 = (HALF_SIZE - s) / d;
                if (t1 > t2) {
                    float tmp = t1; t1 = t2; t2 = tmp;
                }
                tEnter = Math.max(tEnter, t1);
                tExit = Math.min(tExit, t2);
                if (tEnter > tExit) {
                    return Optional.empty();
                }
            }
        }
        if (tEnter < 0 || tEnter > 1) {
            return Optional.empty();
        }
        // The same t is used in world space, since a rotation keeps the fraction along the
        // segment.
        Vector hitPoint = start.clone().add(end.clone().subtract(start).multiply(tEnter));
        return Optional.of(new HitResult(tEnter, hitPoint));
    }

    /**
     * Find the closest cube that intersects a segment in a given area.
     */
    public Optional<CubeHit> firstCubeAlongSegment(int areaId, Vector start, Vector end) {
        Cube nearestCube = null;
        HitResult nearestHit = null;
        for (Cube cube : CubeManager.getInstance().getCubesInArea(areaId)) {
            Optional<HitResult> hit = intersectSegment(cube, start, end);
            // Strict less-than: on equal t the cube met first in iteration order wins. An area
            // with no cubes gives an empty result.
            if (hit.isPresent() && (nearestHit == null || hit.get().t < nearestHit.t)) {
                nearestCube = cube;
                nearestHit = hit.get();
            }
        }
        if (nearestCube == null) {
            return Optional.empty();
        }
        return Optional.of(new CubeHit(nearestCube, nearestHit));
    }

    /**
     * Find the closest cube intersected along a directional ray of {@code maxDistance} metres.
     */
    public Optional<CubeHit> firstCubeAlongRay(int areaId, Vector origin, Vector direction, double maxDistance) {
        // The direction is normalised, so end lies exactly maxDistance blocks from origin.
        Vector end = origin.clone().add(direction.clone().normalize().multiply(maxDistance));
        return firstCubeAlongSegment(areaId, origin, end);
    }

    private Quaternionf computeOBBRotation(Cube cube) {
        if (!cube.isHeld()) {
            return new Quaternionf(); // identity
        }
        Vector dir = cube.getOrientation().toEyeDirection();
        // Rotate local +Z onto the orientation's eye direction: rotationTo builds the matching quaternion.
        Vector3f from = new Vector3f(0f, 0f, 1f);
        Vector3f to = new Vector3f((float) dir.getX(), (float) dir.getY(), (float) dir.getZ());
        // A zero eye direction falls back to identity instead of normalising a zero vector.
        if (to.lengthSquared() < 1e-6f) {
            return new Quaternionf();
        }
        to.normalize();
        // rotationTo gives the shortest-arc rotation, so roll around the forward axis does not
        // follow the orientation.
        return new Quaternionf().rotationTo(from, to);
    }

    private static float component(Vector3f v, int axis) {
        return switch (axis) {
            case 0 -> v.x;
            case 1 -> v.y;
            case 2 -> v.z;
            default -> throw new IllegalArgumentException("axis out of range: " + axis);
        };
    }
}
