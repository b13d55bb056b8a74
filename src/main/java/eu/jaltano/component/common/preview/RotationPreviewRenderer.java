package eu.jaltano.component.common.preview;

import eu.jaltano.common.items.Item;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.RotationType;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a preview of the applied rotation for an {@link eu.jaltano.component.AArmorStandComponent} as a chain of
 * small thin rotated {@link BlockDisplay} entities forming a 90° arc around the armor stand head center and ending
 * with an arrowhead in the rotation direction.
 * <p>
 * The arc is visible only to the requesting player.
 */
public class RotationPreviewRenderer extends AbstractPlayerDisplayRenderer {

    /**
     * Visual configuration of the arc.
     */
    private static final int ARC_POINT_COUNT = 12;
    /**
     * Twelve steps over 90° give 13 points and 12 segments of 7.5° each. Each chord is about 2 ×
     * 0.6 × sin(3.75°) ≈ 0.078 blocks long.
     */
    private static final double ARC_RADIUS = 0.6;
    private static final double ARC_ANGLE = Math.toRadians(90);
    private static final float PREVIEW_THICKNESS = 0.06f;
    private static final float ARROWHEAD_LENGTH = 0.18f;
    private static final double ARROWHEAD_SPREAD_ANGLE = Math.toRadians(30);
    private static final Material PREVIEW_MATERIAL = Material.WHITE_CONCRETE;
    private static final Color PREVIEW_GLOW_COLOR = Color.WHITE;

    /**
     * Tag marking the display entities of the rotation preview.
     */
    @Override
    protected String getScoreboardTag() {
        // This tag marks every entity spawned for the rotation preview.
        return "jaltano-rotation-preview";
    }

    /**
     * Shows the preview arc of the given rotation to the player.
     *
     * @param player the player who triggered the rotation.
     * @param component the armor stand component being rotated.
     * @param rotationType the kind of rotation about to be applied.
     */
    public void show(Player player, AArmorStandComponent component, RotationType rotationType) {
        // Hiding first removes the previous preview, so one renderer shows at most one arc at a
        // time.
        hide();
        Location center = component.getASHeadCenterLocation();
        Rotation currentRotation = component.getRotationCurrent();
        Location componentLocation = component.getComponentLocation();

        // Axis of the arc plane.
        Vector rotationAxis = computeRotationAxis(currentRotation, rotationType);
        // Direction of the arc around the axis.
        double angleSign = computeAngleSign(currentRotation, rotationType, rotationAxis);

        // Try each start direction and draw the first arc that is not obstructed.
        for (Vector candidate : buildStartDirectionCandidates(center, player.getLocation(), currentRotation, rotationAxis)) {
            // Candidates are tried in preference order and the first arc that is not obstructed is
            // drawn. If the list is empty, nothing is spawned.
            List<Location> arcPoints = computeArcPoints(center, candidate, rotationAxis, angleSign);
            if (!isArcObstructed(arcPoints, componentLocation)) {
                spawnArc(arcPoints, player);
                return;
            }
        }
        // Every candidate is obstructed: nothing is displayed.
    }

    /**
     * Builds the ordered start-direction candidates of the arc: the direction toward the player first, then the eye,
     * side and head directions of the component and their opposites, all projected onto the rotation plane, skipping
     * degenerate and almost-parallel ones.
     *
     * @param center the head center of the armor stand.
     * @param playerLocation the location of the acting player.
     * @param currentRotation the current rotation of the component.
     * @param rotationAxis the axis around which the component spins.
     * @return the candidates list, iteration order equal to preference order.
     */
    private List<Vector> buildStartDirectionCandidates(Location center, Location playerLocation,
            Rotation currentRotation, Vector rotationAxis) {
        List<Vector> candidates = new ArrayList<>();

        // "Toward the player", projected onto the plane (skipped if the projection is too short).
        Vector towardPlayer = playerLocation.toVector().subtract(center.toVector());
        Vector centerToPlayer = projectOntoPlane(towardPlayer, rotationAxis);
        // A squared length of 1e-6 means a length of 0.001. This drops the player direction when
        // the player stands almost on the rotation axis.
        if (centerToPlayer.lengthSquared() > 1e-6) {
            candidates.add(centerToPlayer.normalize());
        }

        // Local basis directions and their opposites, deduplicating almost-parallel ones.
        Vector eye = currentRotation.toEyeDirection().normalize();
        Vector side = currentRotation.toSideDirection().normalize();
        Vector head = currentRotation.toHeadDirection().normalize();
        // Order of preference: eye, side, their opposites, then head and its opposite last.
        for (Vector base : List.of(eye, side, eye.clone().multiply(-1), side.clone().multiply(-1),
                head, head.clone().multiply(-1))) {
            Vector projected = projectOntoPlane(base, rotationAxis);
            if (projected.lengthSquared() <= 1e-6) {
                continue;
            }
            Vector normalized = projected.normalize();
            // A dot product above 0.95 means the two directions are within about 18°, so
            // near-copies of an earlier candidate are not tried again.
            boolean duplicate = candidates.stream().anyMatch(existing -> existing.dot(normalized) > 0.95);
            if (!duplicate) {
                candidates.add(normalized);
            }
        }
        return candidates;
    }

    /**
     * Projects a vector onto the plane perpendicular to the given axis.
     *
     * @param vector vector to project.
     * @param axis axis describing the plane normal.
     * @return a new vector lying on the plane.
     */
    private Vector projectOntoPlane(Vector vector, Vector axis) {
        double dot = vector.dot(axis);
        // This projection only holds when the axis has unit length. Both axes from
        // computeRotationAxis are normalized.
        return vector.clone().subtract(axis.clone().multiply(dot));
    }

    /**
     * Spawns the arc segments and the arrowhead, then restricts their visibility to the viewer.
     */
    private void spawnArc(List<Location> arcPoints, Player viewer) {
        // n points give n - 1 segments. Segments too short to draw come back null and are skipped.
        for (int index = 0; index < arcPoints.size() - 1; index++) {
            Location from = arcPoints.get(index);
            Location to = arcPoints.get(index + 1);
            BlockDisplay segment = spawnSegment(from, to);
            if (segment != null) {
                trackEntity(segment);
            }
        }

        // Arrowhead at the end of the arc
        if (arcPoints.size() >= 2) {
            Location arrowTip = arcPoints.get(arcPoints.size() - 1);
            Location arrowBase = arcPoints.get(arcPoints.size() - 2);
            spawnArrowhead(arrowTip, arrowBase);
        }

        // Visibility is applied last so that it also covers the arrowhead entities.
        applyVisibilityRestrictions(viewer);
    }

    /**
     * Computes the rotation type requested by the given shortcut bar item.
     *
     * @param item item held by the player.
     * @return the matching rotation type, or {@code null} if the item is not a rotation shortcut.
     */
    public static RotationType getRotationTypeFromItem(Item item) {
        if (item == null) {
            return null;
        }
        switch (item) {
            case COMPONENT_SHORTCUTBAR_ROTATION_LEFT:
                return RotationType.LEFT;
            case COMPONENT_SHORTCUTBAR_ROTATION_RIGHT:
                return RotationType.RIGHT;
            case COMPONENT_SHORTCUTBAR_ROTATION_UP:
                return RotationType.UP;
            case COMPONENT_SHORTCUTBAR_ROTATION_DOWN:
                return RotationType.DOWN;
            default:
                return null;
        }
    }

    /**
     * Determines the rotation axis vector used to rotate around.
     * <p>
     * For LEFT/RIGHT, the axis is the world Y (vertical). For UP/DOWN, the axis is horizontal and derived from the
     * current yaw: {@code axis = (-cos(y), 0, -sin(y))}.
     *
     * @param currentRotation the component rotation before applying the action.
     * @param rotationType the kind of rotation applied.
     * @return the unit axis defining the plane of the arc.
     */
    private Vector computeRotationAxis(Rotation currentRotation, RotationType rotationType) {
        return switch (rotationType) {
            // LEFT and RIGHT turn around the vertical axis. For UP and DOWN, getY is fed straight
            // to cos and sin as radians: a yaw of 0 gives the axis (-1, 0, 0).
            case LEFT, RIGHT -> new Vector(0, 1, 0);
            case UP, DOWN -> {
                double yaw = currentRotation.getY();
                yield new Vector(-Math.cos(yaw), 0, -Math.sin(yaw)).normalize();
            }
        };
    }

    /**
     * Determines the angular sign of the arc around the axis: for the first basis direction (eye, head, side) that
     * moves between the current rotation and the next one and is not parallel to the axis, takes the sign of the dot
     * product of its displacement with the positive tangent {@code axis × direction}.
     *
     * @param currentRotation the component rotation before applying the action.
     * @param rotationType the kind of rotation applied.
     * @param rotationAxis the plane axis of the arc (as computed by {@link #computeRotationAxis}).
     * @return 1.0 or -1.0
     */
    private double computeAngleSign(Rotation currentRotation, RotationType rotationType, Vector rotationAxis) {
        // The sign is found by comparing each basis direction before and after the rotation. The
        // first direction that both moves and is not parallel to the axis decides it.
        Rotation nextRotation = currentRotation.getNextRotation(rotationType);
        Vector[] oldDirs = {
                currentRotation.toEyeDirection().normalize(),
                currentRotation.toHeadDirection().normalize(),
                currentRotation.toSideDirection().normalize()
        };
        Vector[] newDirs = {
                nextRotation.toEyeDirection().normalize(),
                nextRotation.toHeadDirection().normalize(),
                nextRotation.toSideDirection().normalize()
        };
        for (int i = 0; i < oldDirs.length; i++) {
            Vector delta = newDirs[i].clone().subtract(oldDirs[i]);
            // Skip directions that do not change with this rotation.
            if (delta.lengthSquared() < 1e-10) {
                continue;
            }
            // Positive tangent in the plane perpendicular to the axis for this basis.
            Vector tangent = rotationAxis.clone().crossProduct(oldDirs[i]);
            if (tangent.lengthSquared() < 1e-10) {
                continue;
            }
            double projection = tangent.dot(delta);
            return projection >= 0 ? 1.0 : -1.0;
        }
        // If no basis direction qualifies, the arc defaults to the positive direction.
        return 1.0;
    }

    /**
     * Computes the list of points describing the rotation arc, starting from the given unit direction, around the
     * given axis by angleSign(±ARC_ANGLE).
     */
    private List<Location> computeArcPoints(Location center, Vector startDir, Vector rotationAxis, double angleSign) {
        List<Location> points = new ArrayList<>();
        for (int i = 0; i <= ARC_POINT_COUNT; i++) {
            // Point i lies at i/12 of the signed 90°, so i = 6 sits at ±45°.
            double currentAngle = angleSign * ARC_ANGLE * i / ARC_POINT_COUNT;
            Vector direction = rotateVectorAroundAxis(startDir, rotationAxis, currentAngle);
            Location point = center.clone().add(direction.multiply(ARC_RADIUS));
            points.add(point);
        }
        return points;
    }

    /**
     * Checks whether any point of the arc outside the component block lies in a solid block.
     *
     * @param arcPoints the arc points computed for the component.
     * @param componentLocation the location of the armor stand block.
     * @return {@code true} if the arc intersects a solid block other than the component block, {@code false} otherwise.
     */
    private boolean isArcObstructed(List<Location> arcPoints, Location componentLocation) {
        for (Location point : arcPoints) {
            // Points inside the component's own block are ignored, since the arc around the head
            // passes through it. Only the sampled points are tested, not the segments between
            // them.
            if (!(point.getBlockX() == componentLocation.getBlockX()
                    && point.getBlockY() == componentLocation.getBlockY()
                    && point.getBlockZ() == componentLocation.getBlockZ())
                    && point.getBlock().getType().isSolid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spawns a rotated cuboid segment connecting two consecutive arc points as a block display.
     */
    private BlockDisplay spawnSegment(Location from, Location to) {
        Vector segmentVector = to.toVector().subtract(from.toVector());
        float segmentLength = (float) segmentVector.length();
        // A segment under 0.001 blocks returns null, so every caller must check for null before
        // tracking.
        if (segmentLength < 0.001f) {
            return null;
        }

        final Matrix4f tmpMatrix = new Matrix4f();
        final Matrix4f tmpRotation = new Matrix4f();
        final Vector3f tmpDir = new Vector3f();
        final Vector3f tmpDefaultAxis = new Vector3f();
        final Vector3f tmpRotAxis = new Vector3f();
        final AxisAngle4f tmpAxisAngle = new AxisAngle4f();

        // The matrix is built before the spawn call, so the configurator only applies an already
        // finished transform.
        final Matrix4f transform = buildPreviewTransformationMatrix(
                tmpMatrix, tmpRotation, tmpDir, tmpDefaultAxis, tmpRotAxis, tmpAxisAngle,
                segmentLength, segmentVector.getX(), segmentVector.getY(), segmentVector.getZ());

        return from.getWorld().spawn(from, BlockDisplay.class, entity -> {
            entity.setBlock(PREVIEW_MATERIAL.createBlockData());
            entity.setTransformationMatrix(transform);
            // Zero interpolation makes the transform apply immediately, with no animation from the
            // default shape.
            entity.setInterpolationDelay(0);
            entity.setInterpolationDuration(0);
            entity.setBrightness(new Display.Brightness(15, 15));
            entity.setGlowing(true);
            entity.setGlowColorOverride(PREVIEW_GLOW_COLOR);
        });
    }

    /**
     * Spawns a two-segment tiny arrowhead at the last arc point to indicate the direction of the result.
     */
    private void spawnArrowhead(Location tip, Location base) {
        // Each branch is the reversed arc direction turned ±30° around a perpendicular, then given
        // a length of 0.18 blocks from the tip.
        Vector incoming = tip.toVector().subtract(base.toVector()).normalize();
        Vector perp = findPerpendicular(incoming);
        Vector branch1 = rotateVectorAroundAxis(incoming.clone().multiply(-1), perp, ARROWHEAD_SPREAD_ANGLE);
        Vector branch2 = rotateVectorAroundAxis(incoming.clone().multiply(-1), perp, -ARROWHEAD_SPREAD_ANGLE);

        Location branch1End = tip.clone().add(branch1.multiply(ARROWHEAD_LENGTH));
        Location branch2End = tip.clone().add(branch2.multiply(ARROWHEAD_LENGTH));

        BlockDisplay b1 = spawnSegment(tip, branch1End);
        BlockDisplay b2 = spawnSegment(tip, branch2End);
        if (b1 != null) {
            trackEntity(b1);
        }
        if (b2 != null) {
            trackEntity(b2);
        }
    }

    /**
     * Builds the local transformation matrix of a thin segment: the unit cube is reduced to a
     * {@link #PREVIEW_THICKNESS}-thick square column along the local Z axis, scaled to the segment length, and rotated
     * from the Z axis onto the normalized segment direction.
     */
    private Matrix4f buildPreviewTransformationMatrix(Matrix4f tmpMatrix, Matrix4f tmpRotation,
            Vector3f tmpDir, Vector3f tmpDefaultAxis, Vector3f tmpRotAxis,
            AxisAngle4f tmpAxisAngle, float length, double dirX, double dirY, double dirZ) {
        final double dirLen = Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);
        if (dirLen < 1e-9) {
            tmpDir.set(0f, 0f, 1f);
        } else {
            tmpDir.set((float) (dirX / dirLen), (float) (dirY / dirLen), (float) (dirZ / dirLen));
        }

        tmpDefaultAxis.set(0f, 0f, 1f);
        tmpMatrix.identity();
        // Center the column's cross-section on the segment axis.
        tmpMatrix.translate(-PREVIEW_THICKNESS * 0.5f, -PREVIEW_THICKNESS * 0.5f, 0f);
        tmpMatrix.scale(PREVIEW_THICKNESS, PREVIEW_THICKNESS, length);
        // When the direction is within about 2.6° of ±Z, the cross product is too small to give an
        // axis. Along +Z no rotation is needed, and along -Z a 180° turn about Y is used instead.
        if (Math.abs(tmpDir.dot(tmpDefaultAxis)) < 0.999f) {
            tmpDefaultAxis.cross(tmpDir, tmpRotAxis).normalize();
            float angle = (float) Math.acos(tmpDir.dot(tmpDefaultAxis));
            tmpAxisAngle.set(angle, tmpRotAxis.x, tmpRotAxis.y, tmpRotAxis.z);
            tmpRotation.rotation(tmpAxisAngle);
            // Left-multiplying applies the rotation after the scale and centering, so the column
            // is turned as a whole.
            tmpRotation.mul(tmpMatrix, tmpMatrix);
        } else if (tmpDir.dot(tmpDefaultAxis) < 0f) {
            tmpAxisAngle.set((float) Math.PI, 0f, 1f, 0f);
            tmpRotation.rotation(tmpAxisAngle);
            tmpRotation.mul(tmpMatrix, tmpMatrix);
        }
        // A copy is returned, so the result does not share state with the temporary matrix.
        return new Matrix4f(tmpMatrix);
    }

    /**
     * Rotates a vector around an axis of the given angle.
     *
     * @param vector vector to rotate.
     * @param axis axis used as axis.
     * @param angle angle incremental, in radians.
     * @return a new vector rotated.
     */
    private Vector rotateVectorAroundAxis(Vector vector, Vector axis, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dot = vector.dot(axis);

        // Rotation about an axis using cos, sin and the axis-parallel part; this is only correct
        // when the axis has unit length. Each term works on a clone, so the input vector is left
        // unchanged.
        return vector.clone().multiply(cos)
                .add(axis.clone().crossProduct(vector).multiply(sin))
                .add(axis.clone().multiply(dot * (1 - cos)));
    }

    /**
     * Finds a vector perpendicular to the given vector. Used to compute the arrowhead geometry.
     *
     * @param v input vector.
     * @return a normalized vector perpendicular to {@code v}.
     */
    private Vector findPerpendicular(Vector v) {
        Vector perp;
        // The world axis chosen is the one matching v's smallest component, which keeps the cross
        // product well away from zero length.
        if (Math.abs(v.getX()) < Math.abs(v.getY()) && Math.abs(v.getX()) < Math.abs(v.getZ())) {
            perp = new Vector(1, 0, 0);
        } else if (Math.abs(v.getY()) < Math.abs(v.getZ())) {
            perp = new Vector(0, 1, 0);
        } else {
            perp = new Vector(0, 0, 1);
        }
        return v.clone().crossProduct(perp).normalize();
    }
}
