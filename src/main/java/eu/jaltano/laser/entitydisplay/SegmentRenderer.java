/*
 * Turns one laser segment into one block display entity: spawn attaches an entity placed at the
 * segment origin, recompute rewrites that entity's transformation matrix from the segment's
 * current endpoints, and destroy removes it and clears the link. recompute does nothing until
 * spawn has attached a live entity. Every matrix build passes the same scratch matrices and
 * vectors held by the single shared instance, so calls must not run concurrently.
 */
package eu.jaltano.laser.entitydisplay;

import eu.jaltano.common.items.LasersColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.joml.AxisAngle4f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Orchestrator for laser segment rendering. Delegates transform computation to
 * {@link DisplayEntityTransformUtils} and spawning to
 * {@link DisplayEntityFactory}.
 * <ul>
 * <li>{@link #spawn(LaserSegment)}: spawns a BlockDisplay and stores it in the
 * segment.</li>
 * <li>{@link #destroy(LaserSegment)}: removes the BlockDisplay from the
 * world.</li>
 * <li>{@link #recompute(LaserSegment)}: recomputes the transformation matrix
 * from current endpoints (supports merge offsets).</li>
 * </ul>
 */
public class SegmentRenderer {

    /**
     * Created lazily on the first getInstance call without synchronization, so that first call
     * should come from a single thread.
     */
    private static SegmentRenderer INSTANCE;

    /**
     * Scratch objects reused by every recompute and computeOverlayMatrix call instead of fresh
     * allocations; their contents carry no meaning between calls.
     */
    private final Matrix4f tmpMatrix = new Matrix4f();
    private final Matrix4f tmpRotation = new Matrix4f();
    private final Vector3f tmpDir = new Vector3f();
    private final Vector3f tmpDefaultAxis = new Vector3f();
    private final Vector3f tmpRotAxis = new Vector3f();
    private final AxisAngle4f tmpAxisAngle = new AxisAngle4f();

    private SegmentRenderer() {
    }

    public static SegmentRenderer getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SegmentRenderer();
        }
        return INSTANCE;
    }

    /**
     * Spawns a BlockDisplay entity for the given segment.
     */
    public void spawn(LaserSegment segment) {
        // A live entity already attached makes this a no-op, so repeated calls never stack
        // displays; a dead one is replaced by a new spawn.
        if (segment.getAssociatedDisplayEntity() != null && !segment.getAssociatedDisplayEntity().isDead()) {
            return;
        }

        LasersColor color = segment.getLasersColor();
        Material material = DisplayEntityConstants.getMaterialForColor(color);

        // Cloned so the spawned entity does not share the segment's origin Location object, which
        // may be mutated elsewhere.
        Location spawnLoc = segment.getOrigin().clone();
        BlockDisplay entity = DisplayEntityFactory.spawnBlockDisplay(spawnLoc, material);

        segment.setAssociatedDisplayEntity(entity);
    }

    /**
     * Destroys the BlockDisplay entity for the given segment.
     */
    public void destroy(LaserSegment segment) {
        BlockDisplay entity = segment.getAssociatedDisplayEntity();
        if (entity != null && !entity.isDead()) {
            entity.remove();
        }
        // Cleared even when the entity was already dead, so the next spawn call creates a fresh
        // entity instead of returning early.
        segment.setAssociatedDisplayEntity(null);
    }

    /**
     * Recomputes the transformation matrix of a segment from its current
     * endpoints.
     */
    public void recompute(LaserSegment segment) {
        BlockDisplay entity = segment.getAssociatedDisplayEntity();
        if (entity == null || entity.isDead()) {
            return;
        }

        // A segment fully covered by a merge is hidden by scaling to zero rather than removed, so
        // a later recompute can show it again on the same entity.
        if (segment.isMergeHiddenFully()) {
            tmpMatrix.identity().scale(0, 0, 0);
            entity.setTransformationMatrix(tmpMatrix);
            return;
        }

        Location startPoint = segment.getEffectiveStart();
        Location endPoint = segment.getEffectiveEnd();
        // Only the end is checked here; with no end the entity keeps whatever matrix it had
        // before.
        if (endPoint == null) {
            return;
        }

        Location mergeStart = segment.getMergeVisibleStart();
        Location mergeEnd = segment.getMergeVisibleEnd();
        // Each merge-visible bound overrides its effective endpoint independently, so a merge may
        // trim only the start, only the end, or both.
        if (mergeStart != null) {
            startPoint = mergeStart;
        }
        if (mergeEnd != null) {
            endPoint = mergeEnd;
        }

        double dx = endPoint.getX() - startPoint.getX();
        double dy = endPoint.getY() - startPoint.getY();
        double dz = endPoint.getZ() - startPoint.getZ();
        // Example: start (0,0,0) and end (3,4,0) give dx 3, dy 4, dz 0 and length 5.
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Segments shorter than 0.001 blocks are collapsed to zero scale instead of being drawn.
        if (length < 0.001f) {
            tmpMatrix.identity().scale(0, 0, 0);
            entity.setTransformationMatrix(tmpMatrix);
            return;
        }

        // Gravitational segments leave the entity at the segment origin and bake the
        // origin-to-start offset into the matrix, with interpolation zeroed so each change shows
        // at once; straight segments teleport the entity to the start and the matrix only orients
        // and stretches it.
        if (segment.isGravitational()) {
            Matrix4f mat = DisplayEntityTransformUtils.buildTransformationMatrix(tmpMatrix, tmpRotation, tmpDir,
                    tmpDefaultAxis, tmpRotAxis, tmpAxisAngle,
                    length, dx, dy, dz,
                    segment.getDirection().getX(), segment.getDirection().getY(), segment.getDirection().getZ());
            DisplayEntityFactory.applyOffset(mat, segment.getOrigin(), startPoint);
            entity.setTransformationMatrix(mat);
            entity.setInterpolationDuration(0);
            entity.setInterpolationDelay(0);
        } else {
            entity.teleport(startPoint);

            Matrix4f mat = DisplayEntityTransformUtils.buildTransformationMatrix(
                    tmpMatrix, tmpRotation, tmpDir, tmpDefaultAxis, tmpRotAxis, tmpAxisAngle,
                    length, dx, dy, dz,
                    segment.getDirection().getX(), segment.getDirection().getY(), segment.getDirection().getZ());
            entity.setTransformationMatrix(mat);
        }
    }

    /**
     * Builds a matrix from a bare length and direction with no segment, using the shared scratch
     * objects and without the extra direction arguments that recompute passes.
     */
    public Matrix4f computeOverlayMatrix(float length, double dirX, double dirY, double dirZ) {
        return DisplayEntityTransformUtils.buildTransformationMatrix(
                tmpMatrix, tmpRotation, tmpDir, tmpDefaultAxis, tmpRotAxis, tmpAxisAngle,
                length, dirX, dirY, dirZ);
    }
}
