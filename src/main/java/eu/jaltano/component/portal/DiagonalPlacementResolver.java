package eu.jaltano.component.portal;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Stairs;
import org.bukkit.util.Vector;

/**
 * Resolves portal placement on surfaces formed by pairs of quartz stairs, either stacked
 * diagonally or lying side by side.
 */
public final class DiagonalPlacementResolver {

    /**
     * Each component of a diagonal unit vector along one horizontal axis and Y, so (±1/√2, ±1/√2)
     * has length 1.
     */
    private static final double INV_SQRT_2 = 1.0 / Math.sqrt(2);

    private DiagonalPlacementResolver() {
    }

    /**
     * Result of a stair-pair resolution.
     *
     * @param surfaceCenter            center of the portal surface above the two stairs
     * @param normalVector             vector perpendicular to the surface, pointing outward
     * @param longAxisVector           in-surface direction running from the first stair to the second
     * @param cardinalNormalFallback   cardinal approximation of the normal ({@link BlockFace#UP} or {@link BlockFace#DOWN})
     * @param cardinalLongAxisFallback cardinal approximation of the long axis
     * @param firstStair               low stair in the pair
     * @param secondStair              high stair in the pair
     */
    public record DiagonalSurface(
            Location surfaceCenter,
            Vector normalVector,
            Vector longAxisVector,
            BlockFace cardinalNormalFallback,
            BlockFace cardinalLongAxisFallback,
            Block firstStair,
            Block secondStair) {
    }

    /**
     * Facing and half of a STRAIGHT stair; two stairs pair up only when both values are equal.
     */
    private record StairState(BlockFace facing, Bisected.Half half) {
    }

    /**
     * Tries to resolve a portal placement on the diagonal surface formed by two diagonally stacked
     * quartz stairs sharing the same facing and half.
     * Returns {@code null} when the hit is not the slanted face of such a configuration, or when
     * either stair sits outside the container area.
     */
    public static DiagonalSurface tryResolveStacked(Block hit, BlockFace hitFace, Vector hitPosition, Area area) {
        StairState state = readStairState(hit);
        if (state == null) {
            log("stacked: hit block at {0} is not a valid STRAIGHT quartz stair", hit.getLocation());
            return null;
        }
        log("stacked: hit=({0},{1},{2}) facing={3} half={4} hitFace={5}",
                hit.getX(), hit.getY(), hit.getZ(), state.facing, state.half, hitFace);

        // The hit must be on the slanted face, never on the solid back of the stair.
        if (isHitOnSolidBack(hitFace, state)) {
            log("stacked: rejected — hitFace {0} is the solid back of the stair (facing={1}, half={2})",
                    hitFace, state.facing, state.half);
            return null;
        }

        // The partner sits one block up and one block along the facing (sign depends on the half);
        // both the +offset and -offset positions are tried.
        double halfSign = halfSign(state.half);
        Vector facingVec = state.facing.getDirection();
        // Cardinal facings have unit components, so the casts give exactly -1, 0 or 1; for a TOP
        // stair the offset runs against the facing.
        int ox = (int) (halfSign * facingVec.getX());
        int oz = (int) (halfSign * facingVec.getZ());

        log("stacked: trying partner offset=({0},{1},{2})", ox, 1, oz);
        // Since oy is 1, hit+offset is always one block up and hit-offset one block down, so the
        // hit may be either the low or the high stair.
        Block[] pair = pickPair(hit, ox, 1, oz, state, hitPosition);
        if (pair == null) {
            log("stacked: no matching partner at ±offset — neither hit+offset nor hit−offset is a TOP={0} facing={1} STRAIGHT stair",
                    state.half == Bisected.Half.TOP, state.facing);
            return null;
        }
        Block low = pair[0];
        Block high = pair[1];
        log("stacked: pair low=({0},{1},{2}) high=({3},{4},{5})",
                low.getX(), low.getY(), low.getZ(), high.getX(), high.getY(), high.getZ());

        // Both stairs must lie in the area, since the surface spans the pair.
        if (!area.containsLocation(low.getLocation())) {
            log("stacked: rejected — low stair at ({0},{1},{2}) is outside the area", low.getX(), low.getY(), low.getZ());
            return null;
        }
        if (!area.containsLocation(high.getLocation())) {
            log("stacked: rejected — high stair at ({0},{1},{2}) is outside the area", high.getX(), high.getY(), high.getZ());
            return null;
        }

        Vector normal = computeNormal(state);
        // Goes up one block and along halfSign*facing one block, normalized: for a BOTTOM stair
        // facing EAST this is (0.707, 0.707, 0).
        Vector longAxis = new Vector(
                halfSign * facingVec.getX() * INV_SQRT_2,
                INV_SQRT_2,
                halfSign * facingVec.getZ() * INV_SQRT_2);
        // Horizontal part of the long axis: the facing for BOTTOM, the opposite face for TOP.
        BlockFace longAxisCardinalFallback = halfSign > 0 ? state.facing : state.facing.getOppositeFace();

        // Slanted-surface center relative to `low`:
        // BOTTOM: (x+0.5+0.25*fx, y+1.25, z+0.5+0.25*fz)
        // TOP:    (x+0.5-0.75*fx, y+0.75, z+0.5-0.75*fz)
        double xShift, zShift, yOffset;
        // Worked example, BOTTOM facing EAST with low at (10,64,0): center (10.75, 65.25, 0.5),
        // which lies on the slope midway between the two stairs.
        if (state.half == Bisected.Half.BOTTOM) {
            xShift = 0.25 * facingVec.getX();
            zShift = 0.25 * facingVec.getZ();
            yOffset = 1.25;
        } else {
            // Worked example, TOP facing EAST with low at (10,64,0): the high stair is one block
            // west, and the center is (9.75, 64.75, 0.5).
            xShift = -0.75 * facingVec.getX();
            zShift = -0.75 * facingVec.getZ();
            yOffset = 0.75;
        }
        Location surfaceCenter = new Location(low.getWorld(),
                low.getX() + 0.5 + xShift,
                low.getY() + yOffset,
                low.getZ() + 0.5 + zShift);

        return new DiagonalSurface(surfaceCenter, normal, longAxis,
                closestCardinalNormal(normal), longAxisCardinalFallback, low, high);
    }

    /**
     * Tries to resolve a portal placement on two horizontally adjacent quartz stairs sharing the
     * same facing and half, lying along the axis perpendicular to their facing. The long axis runs
     * along the pair's axis. Returns {@code null} when:
     * <ul>
     *     <li>the hit block is not a valid stair or is hit on its solid back,</li>
     *     <li>neither candidate (hit+perpendicular / hit-perpendicular) exists with matching
     *         facing/half, or</li>
     *     <li>either stair sits outside the container area.</li>
     * </ul>
     */
    public static DiagonalSurface tryResolveFlat(Block hit, BlockFace hitFace, Vector hitPosition, Area area) {
        StairState state = readStairState(hit);
        if (state == null) {
            log("flat: hit block at {0} is not a valid STRAIGHT quartz stair", hit.getLocation());
            return null;
        }
        log("flat: hit=({0},{1},{2}) facing={3} half={4} hitFace={5}",
                hit.getX(), hit.getY(), hit.getZ(), state.facing, state.half, hitFace);

        if (isHitOnSolidBack(hitFace, state)) {
            log("flat: rejected — hitFace {0} is the solid back of the stair (facing={1}, half={2})",
                    hitFace, state.facing, state.half);
            return null;
        }

        // Side-by-side stairs lie along the horizontal axis across their facing; EAST or SOUTH is
        // returned, so the long axis always points toward +X or +Z.
        BlockFace longCardinal = perpendicularCardinal(state.facing);
        if (longCardinal == null) {
            log("flat: no perpendicular cardinal for facing={0}", state.facing);
            return null;
        }
        Vector longDir = longCardinal.getDirection();

        log("flat: trying partner along ±{0}", longCardinal);
        // The partner is searched one block either way along that axis, and pickPair sorts only by
        // Y, which is equal here.
        Block[] pair = pickPair(hit, (int) longDir.getX(), (int) longDir.getY(), (int) longDir.getZ(), state, hitPosition);
        if (pair == null) {
            log("flat: no matching partner along ±{0}", longCardinal);
            return null;
        }
        Block a = pair[0];
        Block b = pair[1];
        // Order the pair by X or Z so that high is always the east or south block, matching the
        // long axis.
        Block low = compareByLongAxis(a, b, longCardinal) <= 0 ? a : b;
        Block high = low == a ? b : a;
        log("flat: pair low=({0},{1},{2}) high=({3},{4},{5})",
                low.getX(), low.getY(), low.getZ(), high.getX(), high.getY(), high.getZ());

        if (!area.containsLocation(low.getLocation())) {
            log("flat: rejected — low stair at ({0},{1},{2}) is outside the area", low.getX(), low.getY(), low.getZ());
            return null;
        }
        if (!area.containsLocation(high.getLocation())) {
            log("flat: rejected — high stair at ({0},{1},{2}) is outside the area", high.getX(), high.getY(), high.getZ());
            return null;
        }

        Vector normal = computeNormal(state);
        Vector longAxis = longDir;
        // Surface center: on the shared boundary of the pair along the long axis, shifted a quarter
        // block against the facing on the other horizontal axis.
        Vector facingOpp = state.facing.getOppositeFace().getDirection();
        // Mid-height of the slope inside the block: 0.75 for BOTTOM, 0.25 for TOP.
        double y = low.getY() + (state.half == Bisected.Half.BOTTOM ? 0.75 : 0.25);
        double cx, cz;
        if (longCardinal == BlockFace.EAST) {
            // long axis along X → high is east of low
            cx = Math.max(low.getX(), high.getX());
            // Moves a quarter block away from the facing, to the middle of the slope: facing NORTH
            // gives z+0.75.
            cz = low.getZ() + 0.5 + 0.25 * facingOpp.getZ();
        } else {
            // long axis along Z → high is south of low
            cx = low.getX() + 0.5 + 0.25 * facingOpp.getX();
            cz = Math.max(low.getZ(), high.getZ());
        }
        Location surfaceCenter = new Location(low.getWorld(), cx, y, cz);

        return new DiagonalSurface(surfaceCenter, normal, longAxis,
                closestCardinalNormal(normal), longCardinal, low, high);
    }

    /**
     * Reads the stair state if {@code block} is a valid diagonal-surface stair.
     *
     * @return the stair state, or {@code null}.
     */
    private static StairState readStairState(Block block) {
        // The validator check comes first; the instanceof check then guards the cast to Stairs.
        if (!PortalSurfaceValidator.isValidDiagonalSurface(block)) {
            return null;
        }
        BlockData data = block.getBlockData();
        if (!(data instanceof Stairs stairs)) {
            return null;
        }
        return new StairState(stairs.getFacing(), stairs.getHalf());
    }

    /**
     * Picks the partner stair at {@code hit ± (ox, oy, oz)} when one of them exists with matching
     * stair state. If both candidates exist, picks the {@code +offset} one when {@code hitPosition}
     * lies on the {@code +offset} side of the hit block's center.
     *
     * @return {@code [low, high]} ordered by Y (low=lower Y), or {@code null} if no match.
     */
    private static Block[] pickPair(Block hit, int ox, int oy, int oz, StairState state, Vector hitPosition) {
        Block plus = hit.getRelative(ox, oy, oz);
        Block minus = hit.getRelative(-ox, -oy, -oz);
        boolean plusValid = matchesStair(plus, state.facing, state.half);
        boolean minusValid = matchesStair(minus, state.facing, state.half);

        Block partner;
        boolean usePlus;
        if (plusValid && minusValid) {
            // When both neighbours match, the side of the block center the hit landed on chooses;
            // a hit exactly on the center picks +offset.
            usePlus = projectionOntoOffset(hit, hitPosition, ox, oy, oz) >= 0;
        } else if (plusValid) {
            usePlus = true;
        } else if (minusValid) {
            usePlus = false;
        } else {
            return null;
        }
        partner = usePlus ? plus : minus;

        // When Y is equal, the hit block comes first; callers that need another order sort the
        // pair again.
        if (hit.getY() <= partner.getY()) {
            return new Block[]{hit, partner};
        }
        return new Block[]{partner, hit};
    }

    /**
     * Returns the dot product of {@code (hitPosition - block.center)} with the offset {@code (ox, oy, oz)}.
     * Positive means the hit point is "ahead" of the block, in the {@code +offset} direction.
     */
    private static double projectionOntoOffset(Block block, Vector hitPosition, int ox, int oy, int oz) {
        double dx = hitPosition.getX() - (block.getX() + 0.5);
        double dy = hitPosition.getY() - (block.getY() + 0.5);
        double dz = hitPosition.getZ() - (block.getZ() + 0.5);
        // Example: hit at block (0,0,0), point (0.9,0.5,0.5), offset (1,0,0) gives 0.4, which
        // selects the +offset side.
        return dx * ox + dy * oy + dz * oz;
    }

    /**
     * Compares two blocks along the given cardinal long axis: by X for EAST/WEST, by Z otherwise.
     * Negative means {@code a} is on the "low" side (west of for EAST axis, north of for SOUTH axis).
     */
    private static int compareByLongAxis(Block a, Block b, BlockFace longAxis) {
        if (longAxis == BlockFace.EAST || longAxis == BlockFace.WEST) {
            return Integer.compare(a.getX(), b.getX());
        }
        return Integer.compare(a.getZ(), b.getZ());
    }

    /**
     * Computes the outward normal of the slanted surface from the facing and half:
     * <ul>
     *     <li>{@link Bisected.Half#BOTTOM}: points in {@code −direction(facing)} and {@code +Y}.</li>
     *     <li>{@link Bisected.Half#TOP}: points in {@code −direction(facing)} and {@code −Y}.</li>
     * </ul>
     */
    private static Vector computeNormal(StairState state) {
        double halfSign = halfSign(state.half);
        Vector facingOpp = state.facing.getOppositeFace().getDirection();
        // Length 1: one horizontal component and Y, each ±1/√2. For BOTTOM facing EAST this is
        // (-0.707, 0.707, 0).
        return new Vector(
                facingOpp.getX() * INV_SQRT_2,
                halfSign * INV_SQRT_2,
                facingOpp.getZ() * INV_SQRT_2);
    }

    /**
     * Returns {@code +1.0} for {@link Bisected.Half#BOTTOM} and {@code -1.0} for {@link Bisected.Half#TOP}.
     */
    private static double halfSign(Bisected.Half half) {
        return half == Bisected.Half.BOTTOM ? 1.0 : -1.0;
    }

    /**
     * Returns a perpendicular cardinal face (EAST or SOUTH) for the given facing, or {@code null}
     * for non-horizontal facings.
     * Used to determine along which axis two side-by-side stairs lie (NS for EAST/WEST,
     * EW for NORTH/SOUTH).
     */
    private static BlockFace perpendicularCardinal(BlockFace facing) {
        return switch (facing) {
            case NORTH, SOUTH -> BlockFace.EAST;
            case EAST, WEST -> BlockFace.SOUTH;
            default -> null;
        };
    }

    private static void log(String msg, Object... args) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(msg, args);
    }

    /**
     * Returns {@code true} when {@code hitFace} is the stair's "solid back": the {@code facing} face,
     * or the {@link BlockFace#DOWN} face of a {@link Bisected.Half#BOTTOM} stair, or the
     * {@link BlockFace#UP} face of a {@link Bisected.Half#TOP} stair.
     */
    private static boolean isHitOnSolidBack(BlockFace hitFace, StairState state) {
        if (hitFace == state.facing) {
            return true;
        }
        // The full slab half of the stair lies at the bottom for BOTTOM and at the top for TOP;
        // that face and the facing face are solid.
        BlockFace solidExtreme = state.half == Bisected.Half.BOTTOM ? BlockFace.DOWN : BlockFace.UP;
        return hitFace == solidExtreme;
    }

    /**
     * Returns {@code true} when {@code candidate} is a valid diagonal-surface quartz stair with
     * matching facing, half and STRAIGHT shape.
     */
    private static boolean matchesStair(Block candidate, BlockFace facing, Bisected.Half half) {
        if (!PortalSurfaceValidator.isValidDiagonalSurface(candidate)) {
            return false;
        }
        BlockData data = candidate.getBlockData();
        if (!(data instanceof Stairs stairs)) {
            return false;
        }
        // Corner shapes are rejected, because only STRAIGHT stairs form one flat slope.
        return stairs.getFacing() == facing && stairs.getHalf() == half && stairs.getShape() == Stairs.Shape.STRAIGHT;
    }

    /**
     * Picks the vertical cardinal normal closest to the diagonal normal.
     */
    private static BlockFace closestCardinalNormal(Vector normal) {
        // A zero Y falls to UP; the diagonal normals computed here never have zero Y.
        return normal.getY() >= 0 ? BlockFace.UP : BlockFace.DOWN;
    }

}
