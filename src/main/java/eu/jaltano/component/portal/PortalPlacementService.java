package eu.jaltano.component.portal;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.temporaryblock.BlockPos;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.util.Vector;

/**
 * Computes where a player's portal goes on a quartz surface and what it displaces. Cardinal hits
 * are snapped to the block grid and can be shifted to fit. Stair hits go to the diagonal resolver
 * instead.
 */
public class PortalPlacementService {

    /**
     * Lazily created with no synchronization, so getInstance is only safe from a single thread.
     */
    private static PortalPlacementService INSTANCE;

    /**
     * Tiny offset pushing the hit position off the hit face plane and into
     * the hit block.
     */
    private static final double SURFACE_EPSILON = 0.001;

    /** Step size (in blocks) for shift-based clamping candidates. */
    private static final double CLAMP_STEP = 1.0;

    /** Furthest clamping shift attempted, in blocks. */
    private static final double CLAMP_MAX_SHIFT = 2.0;

    private PortalPlacementService() {
    }

    public static PortalPlacementService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PortalPlacementService();
        }
        return INSTANCE;
    }

    /**
     * Attempts to compute portal placement from ray trace result.
     *
     * @param rayResult the ray trace result containing hit data
     * @param playerId the player requesting placement
     * @param type the portal type
     * @return PlacementResult with success=true and portal data, or success=false
     */
    public PlacementResult tryPlace(PortalRayTraceResult rayResult, UUID playerId, PortalType type) {
        // Assumes a hit: every field of MISS is null, so callers must check isHit first or the
        // next lines throw.
        Block hitBlock = rayResult.hitBlock();
        BlockFace hitFace = rayResult.hitFace();
        Vector hitPosition = rayResult.hitPosition();
        Area area = rayResult.area();

        // --- Diagonal branch: stair surfaces go through the diagonal resolver ---
        if (PortalSurfaceValidator.isDiagonalSurfaceMaterial(hitBlock.getType())) {
            // Stair hits return here, so snapping, clamping and the normal-matched collision rules
            // below never apply to them.
            return tryPlaceDiagonal(hitBlock, hitFace, hitPosition, playerId, type, area);
        }

        // 1. Resolve cardinal orientation from hit face + player direction
        PortalOrientation orientation = resolveOrientation(hitFace, rayResult.playerDirection());

        // 2. Compute center from hit position, nudged slightly into the hit block
        // (opposite to the hit face direction) so it no longer lies on the face plane.
        Location center = hitPosition.toLocation(hitBlock.getWorld());
        // For a hit on the UP face the direction is (0,1,0), so a hit at y=65.0 becomes 64.999.
        // The point then lies inside the quartz block and not on the boundary shared with the
        // block above.
        Vector normalDir = hitFace.getDirection();
        center.subtract(
                normalDir.getX() * SURFACE_EPSILON,
                normalDir.getY() * SURFACE_EPSILON,
                normalDir.getZ() * SURFACE_EPSILON);

        // 3. Snap to grid so hit point maps to block grid
        center = snapToGrid(center, hitFace, orientation.portalAxis());

        // 4. Validate footprint; if any block fails, try clamping the center
        if (!validateFootprint(center, hitFace, orientation.portalAxis(), area)) {
            // The re-validation is redundant, since clampCenter only returns candidates that
            // already passed validateFootprint. It does keep the null case and the pass case on
            // one path.
            Location clamped = clampCenter(center, hitFace, orientation.portalAxis(), area);
            if (clamped == null || !validateFootprint(clamped, hitFace, orientation.portalAxis(), area)) {
                return PlacementResult.failure();
            }
            center = clamped;
        }

        // 5. Check self-collision with opposite portal of same player
        if (hasOverlapWithOwnOtherPortal(center, hitFace, orientation.portalAxis(), playerId, type)) {
            // The player's own opposite portal is never destroyed. The new placement is refused
            // instead.
            return PlacementResult.failure();
        }

        // 6. Check collision with other players' portals in same area and destroy them
        destroyOverlappingPortals(center, hitFace, orientation.portalAxis(), area.getAreaId(), playerId);

        // Other players' portals have already been destroyed by this point, even though the caller
        // only receives the result now.
        return PlacementResult.success(center, hitFace, orientation.portalAxis(), area);
    }

    private PlacementResult tryPlaceDiagonal(Block hitBlock, BlockFace hitFace, Vector hitPosition,
                                              UUID playerId, PortalType type, Area area) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("diagonal placement: hitBlock=({0},{1},{2}) type={3} hitFace={4} hitPos=({5},{6},{7})",
                        hitBlock.getX(), hitBlock.getY(), hitBlock.getZ(),
                        hitBlock.getType(), hitFace,
                        String.format("%.3f", hitPosition.getX()),
                        String.format("%.3f", hitPosition.getY()),
                        String.format("%.3f", hitPosition.getZ()));

        // Preference-ordered attempt: STACKED first, FLAT only if STACKED fails.
        // Each attempt reruns the full pipeline (air-side clear, overlap, destroy).
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("--- attempting STACKED config ---");
        // Resolver calls go straight into the attempt. A null surface from either resolver is
        // turned into a failure there, not here.
        PlacementResult stacked = attemptDiagonalConfig(
                DiagonalPlacementResolver.tryResolveStacked(hitBlock, hitFace, hitPosition, area),
                playerId, type, area);
        // STACKED wins whenever it is usable, even if FLAT would also fit.
        if (stacked.success()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .fine("STACKED config succeeded");
            return stacked;
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("--- attempting FLAT config ---");
        // Runs only after STACKED failed, and STACKED destroys nothing when it fails. So only the
        // configuration that succeeds ever removes other players' portals.
        PlacementResult flat = attemptDiagonalConfig(
                DiagonalPlacementResolver.tryResolveFlat(hitBlock, hitFace, hitPosition, area),
                playerId, type, area);
        if (flat.success()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .fine("FLAT config succeeded");
            return flat;
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("diagonal placement failed: neither STACKED nor FLAT config is usable");
        return PlacementResult.failure();
    }

    /**
     * Runs the full validation + destroy + success pipeline for a single
     * diagonal configuration. Returns {@link PlacementResult#failure()} when
     * the resolver returned {@code null}, when the air-side footprint is
     * obstructed, or when it overlaps the player's own opposite-type portal.
     * A successful placement carries BOTH stair blocks.
     */
    private PlacementResult attemptDiagonalConfig(DiagonalPlacementResolver.DiagonalSurface surface,
                                                  UUID playerId, PortalType type, Area area) {
        if (surface == null) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .fine("  attemptDiagonalConfig: surface null — resolver returned no pair");
            return PlacementResult.failure();
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("  attemptDiagonalConfig: surfaceCenter=({0},{1},{2}) normal=({3},{4},{5})",
                        String.format("%.3f", surface.surfaceCenter().getX()),
                        String.format("%.3f", surface.surfaceCenter().getY()),
                        String.format("%.3f", surface.surfaceCenter().getZ()),
                        String.format("%.3f", surface.normalVector().getX()),
                        String.format("%.3f", surface.normalVector().getY()),
                        String.format("%.3f", surface.normalVector().getZ()));

        // Only the air side is checked here. The stair blocks themselves are assumed valid because
        // the resolver chose them.
        if (!validateDiagonalFrontClear(surface, area)) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .fine("  attemptDiagonalConfig: front air-side obstructed or outside area");
            return PlacementResult.failure();
        }
        if (hasDiagonalOverlapWithOwnOtherPortal(surface, playerId, type)) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .fine("  attemptDiagonalConfig: overlaps player''s own opposite-type portal");
            return PlacementResult.failure();
        }
        // Destruction happens before success is returned, so it is not undone if the caller later
        // discards the result.
        destroyDiagonalOverlappingPortals(surface, area.getAreaId(), playerId);

        // Both stair blocks selected by the resolver belong to the portal.
        Set<Block> stairFootprint = Set.of(surface.firstStair(), surface.secondStair());

        return PlacementResult.successDiagonal(
                surface.surfaceCenter(),
                surface.normalVector(),
                surface.longAxisVector(),
                surface.cardinalNormalFallback(),
                surface.cardinalLongAxisFallback(),
                stairFootprint,
                area);
    }

    /**
     * Every block on the air-side plane must accept the panel:
     * passable (see {@link #isPassableForPortal(Block)}) AND within area.
     */
    private boolean validateDiagonalFrontClear(DiagonalPlacementResolver.DiagonalSurface surface,
                                                Area area) {
        Vector normal = surface.normalVector();
        // The air-side plane is exactly one normal length in front of the surface center. This
        // places it one block out only if the resolver's normal has unit length.
        Location frontCenter = surface.surfaceCenter().clone()
                .add(normal.getX(), normal.getY(), normal.getZ());
        Set<Block> frontBlocks = PortalFootprintCalculator.computeFootprintBlocks(
                frontCenter, normal, surface.longAxisVector());
        for (Block block : frontBlocks) {
            if (!isPassableForPortal(block)) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .fine("    front block ({0},{1},{2}) type={3} is not passable",
                                block.getX(), block.getY(), block.getZ(), block.getType());
                return false;
            }
            // Only the air-side blocks are tested against the area. The stair blocks are not
            // checked here.
            if (!area.containsLocation(block.getLocation())) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .fine("    front block ({0},{1},{2}) is outside the area",
                                block.getX(), block.getY(), block.getZ());
                return false;
            }
        }
        return true;
    }

    /**
     * Same-player opposite-type overlap check for diagonal portals. Unlike the
     * cardinal check, normals are not compared; any shared footprint block
     * counts as an overlap.
     */
    private boolean hasDiagonalOverlapWithOwnOtherPortal(DiagonalPlacementResolver.DiagonalSurface surface,
                                                          UUID playerId, PortalType type) {
        PlayerPortals playerPortals = PortalManager.getInstance().getPlayerPortals(playerId);
        if (playerPortals == null) {
            return false;
        }
        Portal ownOther = playerPortals.getPortal(type.opposite());
        if (ownOther == null || ownOther.isDestroyed()) {
            return false;
        }
        Set<Block> newFootprint = PortalFootprintCalculator.computeFootprintBlocks(
                surface.surfaceCenter(), surface.normalVector(), surface.longAxisVector());
        Set<Block> otherFootprint = ownOther.getFootprintBlocks();
        for (Block b : newFootprint) {
            if (otherFootprint.contains(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys other players' portals whose footprint overlaps the new
     * diagonal portal's footprint. Mirrors the cardinal step 6 but keyed on
     * footprint intersection alone rather than matching normals.
     */
    private void destroyDiagonalOverlappingPortals(DiagonalPlacementResolver.DiagonalSurface surface,
                                                    int areaId, UUID playerId) {
        Set<Block> newFootprint = PortalFootprintCalculator.computeFootprintBlocks(
                surface.surfaceCenter(), surface.normalVector(), surface.longAxisVector());
        List<Portal> existingPortals = PortalManager.getInstance().getPortalsInArea(areaId);
        List<Portal> toDestroy = new ArrayList<>();
        for (Portal existing : existingPortals) {
            // The owner's own portals are skipped, so a player's second portal never erases their
            // first one here.
            if (existing.getOwnerPlayerId().equals(playerId)) {
                continue;
            }
            Set<Block> existingFootprint = existing.getFootprintBlocks();
            for (Block b : newFootprint) {
                if (existingFootprint.contains(b)) {
                    // Once a portal is added, the break stops it from being added again for other
                    // shared blocks.
                    toDestroy.add(existing);
                    break;
                }
            }
        }
        // Destruction is collected first and done afterwards, so the list from getPortalsInArea is
        // not changed while it is being iterated.
        for (Portal p : toDestroy) {
            PortalManager.getInstance().destroyPortal(p);
        }
    }

    /**
     * Derives the cardinal normal and long axis from hit face and player direction.
     * - On floor/ceiling: normal = hitFace (UP/DOWN), longAxis = EAST or SOUTH
     * - On wall: normal = hitFace, longAxis = UP
     */
    PortalOrientation resolveOrientation(BlockFace hitFace, Vector playerDirection) {
        if (hitFace == BlockFace.UP || hitFace == BlockFace.DOWN) {
            // Horizontal surface: long axis runs along the dominant horizontal axis
            double absX = Math.abs(playerDirection.getX());
            double absZ = Math.abs(playerDirection.getZ());
            // A tie, such as looking straight down with |x| equal to |z|, falls to SOUTH.
            BlockFace longAxis = absX > absZ ? BlockFace.EAST : BlockFace.SOUTH;
            return new PortalOrientation(longAxis, hitFace);
        } else {
            // Vertical surface: long axis is always UP
            return new PortalOrientation(BlockFace.UP, hitFace);
        }
    }

    /**
     * Snaps the center onto the block grid: long-axis coordinates are rounded
     * to integers and short-axis coordinates are moved to block centers
     * (half-integers). The normal-axis coordinate is left unchanged.
     */
    private Location snapToGrid(Location center, BlockFace normal, BlockFace longAxis) {
        Vector longDir = longAxis.getDirection();
        Vector shortDir = PortalFootprintCalculator.computeShortAxis(normal, longAxis);

        double x = center.getX();
        double y = center.getY();
        double z = center.getZ();

        // Snap long-axis components to integers
        if (longDir.getX() != 0) {
            // Math.round rounds halves up, so a long-axis coordinate of 3.5 snaps to 4 and -3.5
            // snaps to -3. Presumably this puts the two-block footprint's seam on a grid line.
            x = Math.round(x);
        }
        if (longDir.getY() != 0) {
            y = Math.round(y);
        }
        if (longDir.getZ() != 0) {
            z = Math.round(z);
        }

        // Snap short-axis components to half-integers (block-center positions)
        if (shortDir.getX() != 0) {
            // For example, 7.2 and 7.9 both become 7.5, the center of block 7. Coordinates just
            // below an integer, such as 6.999, fall into block 6.
            x = Math.floor(x) + 0.5;
        }
        if (shortDir.getY() != 0) {
            y = Math.floor(y) + 0.5;
        }
        if (shortDir.getZ() != 0) {
            z = Math.floor(z) + 0.5;
        }

        Location snapped = center.clone();
        snapped.setX(x);
        snapped.setY(y);
        snapped.setZ(z);
        return snapped;
    }

    /**
     * Validates that all blocks of the footprint are valid cardinal quartz surfaces
     * and the adjacent blocks on the normal-facing side are passable for portal
     * placement (see {@link #isPassableForPortal(Block)}).
     * Additionally, both the surface plane and the air plane must lie inside
     * the area.
     */
    private boolean validateFootprint(Location center, BlockFace normal, BlockFace longAxis, Area area) {
        Set<Block> blocks = PortalFootprintCalculator.computeFootprintBlocks(center, normal, longAxis);
        for (Block block : blocks) {
            if (!PortalSurfaceValidator.isValidCardinalSurface(block)) {
                return false;
            }
            // The air block is the neighbor on the normal side, i.e. the space the portal faces
            // into.
            Block airBlock = block.getRelative(normal);
            if (!isPassableForPortal(airBlock)) {
                return false;
            }
            // Both the surface block and the air block must be inside the area, so a portal cannot
            // hang off the area edge.
            if (!area.containsLocation(block.getLocation())) {
                return false;
            }
            if (!area.containsLocation(airBlock.getLocation())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A block is passable when it is air or {@link Material#LIGHT}; any other
     * block is passable only if it is managed by the {@link TemporaryBlockService}.
     */
    private boolean isPassableForPortal(Block block) {
        // Blocks managed as temporary also count as passable, because they can be cleared for the
        // portal.
        if (block.getType().isAir() || block.getType() == Material.LIGHT) {
            return true;
        }
        return TemporaryBlockService.getInstance().isBlockPosManaged(BlockPos.of(block.getLocation()));
    }

    /**
     * Tries shifting the center so that the footprint becomes valid. Candidates
     * are shifts of {@link #CLAMP_STEP} up to {@link #CLAMP_MAX_SHIFT} blocks,
     * tried along the long axis first, then the short axis, then combinations
     * of both. Returns {@code null} if no candidate fits.
     */
    private Location clampCenter(Location center, BlockFace normal, BlockFace longAxis, Area area) {
        Vector longDir = longAxis.getDirection();
        Vector shortDir = PortalFootprintCalculator.computeShortAxis(normal, longAxis);

        // 1. Pure long-axis shifts
        for (double shift = CLAMP_STEP; shift <= CLAMP_MAX_SHIFT; shift += CLAMP_STEP) {
            for (double sign : new double[]{-1, 1}) {
                // Each shift is a whole block, so a center snapped to the grid stays snapped and
                // no re-snap is needed.
                Location candidate = center.clone().add(longDir.clone().multiply(shift * sign));
                if (validateFootprint(candidate, normal, longAxis, area)) {
                    return candidate;
                }
            }
        }

        // 2. Pure short-axis shifts
        for (double shift = CLAMP_STEP; shift <= CLAMP_MAX_SHIFT; shift += CLAMP_STEP) {
            for (double sign : new double[]{-1, 1}) {
                Location candidate = center.clone().add(shortDir.clone().multiply(shift * sign));
                if (validateFootprint(candidate, normal, longAxis, area)) {
                    return candidate;
                }
            }
        }

        // 3. Diagonal shifts (short + long combinations) for corner-wedged positions
        for (double shiftLong = CLAMP_STEP; shiftLong <= CLAMP_MAX_SHIFT; shiftLong += CLAMP_STEP) {
            for (double shiftShort = CLAMP_STEP; shiftShort <= CLAMP_MAX_SHIFT; shiftShort += CLAMP_STEP) {
                for (double signL : new double[]{-1, 1}) {
                    for (double signS : new double[]{-1, 1}) {
                        Location candidate = center.clone()
                                .add(longDir.clone().multiply(shiftLong * signL))
                                .add(shortDir.clone().multiply(shiftShort * signS));
                        if (validateFootprint(candidate, normal, longAxis, area)) {
                            return candidate;
                        }
                    }
                }
            }
        }

        // Null means none of the 24 candidates within 2 blocks fits.
        return null;
    }

    /**
     * Checks if placing a portal here would overlap with the player's existing portal of the opposite type.
     * Overlap = same normal direction and at least one shared footprint block.
     */
    private boolean hasOverlapWithOwnOtherPortal(Location center, BlockFace normal, BlockFace longAxis,
                                                  UUID playerId, PortalType type) {
        PlayerPortals playerPortals = PortalManager.getInstance().getPlayerPortals(playerId);
        if (playerPortals == null) {
            return false;
        }
        Portal ownOtherPortal = playerPortals.getPortal(type.opposite());
        if (ownOtherPortal == null || ownOtherPortal.isDestroyed()) {
            return false;
        }

        // Only check collision between portals of same normal direction (floor/ceiling/walls)
        // A floor portal and a wall portal that share a block are not geometrically overlapping
        if (ownOtherPortal.getNormalDirection() != normal) {
            return false;
        }

        // Check footprint intersection
        Set<Block> newFootprint = PortalFootprintCalculator.computeFootprintBlocks(center, normal, longAxis);
        Set<Block> otherFootprint = ownOtherPortal.getFootprintBlocks();
        for (Block b : newFootprint) {
            if (otherFootprint.contains(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys portals from other players whose footprint overlaps the new portal's footprint.
     * Only destroys portals with the same normal direction (same plane).
     */
    private void destroyOverlappingPortals(Location center, BlockFace normal, BlockFace longAxis,
                                            int areaId, UUID playerId) {
        Set<Block> newFootprint = PortalFootprintCalculator.computeFootprintBlocks(center, normal, longAxis);
        List<Portal> existingPortals = PortalManager.getInstance().getPortalsInArea(areaId);
        List<Portal> toDestroy = new ArrayList<>();
        for (Portal existing : existingPortals) {
            // Skip same player's portals
            if (existing.getOwnerPlayerId().equals(playerId)) {
                continue;
            }
            // Only check portals with same normal direction (same plane)
            if (existing.getNormalDirection() != normal) {
                continue;
            }
            Set<Block> existingFootprint = existing.getFootprintBlocks();
            for (Block b : newFootprint) {
                if (existingFootprint.contains(b)) {
                    toDestroy.add(existing);
                    break;
                }
            }
        }
        for (Portal p : toDestroy) {
            PortalManager.getInstance().destroyPortal(p);
        }
    }
}
