package eu.jaltano.component.portal;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.cubedistributor.exception.PortalRayBlockedByCubeException;
import eu.jaltano.component.cubedistributor.service.CubeIntersectionService;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Static facade for all portal operations.
 * Fully static utility class with no state.
 */
public final class PortalController {

    private PortalController() {
    }

    /**
     * Fires a portal gun shot from the player. Traces the ray, validates surfaces,
     * assigns a color pair, and places or replaces the portal.
     */
    public static void firePortalGun(Player player, PortalType type) {
        // The player's activated area is required first, because its id limits the cube search and
        // its components supply the grids checked below.
        Optional<Area> oPlayerArea = AreaQueryService.getInstance().findActivatedAreaByLocation(player.getLocation());
        if (oPlayerArea.isEmpty()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine("Portal gun fired by {0}: player not in an activated area", player.getName());
            SoundLauncher.playSoundToPlayer(player, player.getLocation(), PlaySoundCause.PORTAL_PLACEMENT_FAILED);
            return;
        }

        // 1. Trace portal ray
        PortalRayTraceResult rayResult = PortalRayTraceService.getInstance().traceAndValidateSurface(player);

        // Cube occlusion check using shared ray-casting utility
        Vector cubeRayOrigin = player.getEyeLocation().toVector();
        // The cube and grid checks measure distances from the eye, and the 75.0 reach is shared
        // with the grid fallback below.
        Vector cubeRayDirection = player.getEyeLocation().getDirection();
        Optional<CubeIntersectionService.CubeHit> cubeHit = CubeIntersectionService.getInstance()
                .firstCubeAlongRay(oPlayerArea.get().getAreaId(), cubeRayOrigin, cubeRayDirection, 75.0);
        if (cubeHit.isPresent()) {
            boolean cubeBlocks;
            // Missing every surface does not exempt the shot: any cube within 75 blocks of the eye
            // still reports the shot as blocked by a cube.
            if (!rayResult.isHit()) {
                cubeBlocks = true;
            } else {
                double cubeDist = cubeRayOrigin.distance(cubeHit.get().hit.hitPoint);
                double surfaceDist = cubeRayOrigin.distance(rayResult.hitPosition());
                // The comparison is strict, so a cube hit at exactly the surface distance does not
                // block.
                cubeBlocks = cubeDist < surfaceDist;
            }

            if (cubeBlocks) {
                TranslationUtils.sendExceptionMessage(player, new PortalRayBlockedByCubeException());
                SoundLauncher.playSoundToPlayer(player, player.getLocation(), PlaySoundCause.PORTAL_PLACEMENT_FAILED);
                return;
            }
        }

        // Emancipation grid occlusion check
        double surfaceDistForGrid = rayResult.isHit()
                ? cubeRayOrigin.distance(rayResult.hitPosition())
                : 75.0;
        // Only activated grids with portal destruction enabled count, and a grid entered at
        // exactly the surface distance does not block. After a miss, the limit falls back to the
        // 75.0 reach.
        boolean gridBlocks = oPlayerArea.get().getComponents().stream()
                .filter(c -> c instanceof EmancipationGrid)
                .map(c -> (EmancipationGrid) c)
                .filter(EmancipationGrid::isActivated)
                .filter(EmancipationGrid::isDestroyPortals)
                .map(grid -> grid.rayEntryDistance(cubeRayOrigin, cubeRayDirection))
                .filter(OptionalDouble::isPresent)
                .mapToDouble(OptionalDouble::getAsDouble)
                .anyMatch(t -> t < surfaceDistForGrid);
        // The chat warning defaults to on when the config key is absent, and the failure sound
        // plays either way.
        if (gridBlocks) {
            if (JaltaNoPlugin.getInstance().getConfig().getBoolean("emancipation_grid_chat_warnings", true)) {
                TranslationUtils.sendTranslatedMessage(player, "errors.emancipation_grid_blocks_portal_placement");
            }
            SoundLauncher.playSoundToPlayer(player, player.getLocation(), PlaySoundCause.PORTAL_PLACEMENT_FAILED);
            return;
        }

        // The miss check comes after both occlusion checks, so a miss behind a cube or grid
        // reports the obstacle instead.
        if (!rayResult.isHit()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine("Portal gun fired by {0}: miss", player.getName());
            SoundLauncher.playSoundToPlayer(player, player.getLocation(), PlaySoundCause.PORTAL_PLACEMENT_FAILED);
            return;
        }

        UUID playerId = player.getUniqueId();

        // 2. Assign color pair
        PortalColorPair colorPair = PortalManager.getInstance().assignColorPair(playerId, rayResult.area().getAreaId());
        // A player who already holds a pair gets that pair back unless another player holds it in
        // this area. Null means no pair is free for this player in this area.
        if (colorPair == null) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine("Portal gun fired by {0}: all color pairs taken", player.getName());
            SoundLauncher.playSoundToPlayer(player, player.getLocation(), PlaySoundCause.PORTAL_PLACEMENT_FAILED);
            return;
        }

        // 3. Try to place portal
        PlacementResult placement = PortalPlacementService.getInstance().tryPlace(rayResult, playerId, type);
        if (!placement.success()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine("Portal gun fired by {0}: placement failed (footprint/clamping/overlap)", player.getName());
            SoundLauncher.playSoundToPlayer(player, player.getLocation(), PlaySoundCause.PORTAL_PLACEMENT_FAILED);
            return;
        }

        // 4. Create portal (use diagonal() for diagonal surfaces)
        Portal portal = placement.kind() == PortalSurfaceKind.DIAGONAL
                ? Portal.diagonal(
                    placement.portalCenter(),
                    placement.diagonalNormal(),
                    placement.diagonalLongAxis(),
                    placement.normalDirection(),
                    placement.portalAxis(),
                    placement.diagonalFootprint(),
                    placement.area(),
                    playerId,
                    type)
                : new Portal(
                    placement.portalCenter(),
                    placement.normalDirection(),
                    placement.portalAxis(),
                    placement.area(),
                    playerId,
                    type);

        // 5. Place in manager (handles replacement of old portal of same type)
        PortalManager.getInstance().placePortal(playerId, type, portal);

        // 5b. Increment stats for the player (placing a portal = one action)
        placement.area().getStats().onActionDone(playerId);

        // 6. Spawn BlockDisplay entities
        Material material = colorPair.getMaterial(type);
        // Entities are spawned only after the manager holds the portal and the action is counted.
        // Their material depends on the portal type within the player's pair.
        List<BlockDisplay> entities = PortalRenderer.spawnPortal(
                portal.getDisplayCenter(),
                portal.getNormalVector(),
                portal.getLongAxisVector(),
                material);
        // Attaching the entities to the portal is what lets a later destroy remove them from the
        // world.
        portal.setDisplayEntities(entities);

        // 7. Play creation sound
        SoundLauncher.playSound(portal.getDisplayCenter(), PlaySoundCause.PORTAL_CREATED);

        // Coordinates are preformatted to two decimals, for example 12.3456 becomes "12.35".
        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine("Portal {0} placed by {1} at ({2}, {3}, {4}) in area {5}",
                type, player.getName(),
                String.format("%.2f", portal.getDisplayCenter().getX()),
                String.format("%.2f", portal.getDisplayCenter().getY()),
                String.format("%.2f", portal.getDisplayCenter().getZ()),
                placement.area().getAreaId());
    }

    /**
     * Tries to teleport a player moving between two locations through a portal.
     * Delegates to PortalTeleportationService and plays a sound on success.
     */
    public static void tryTeleportPlayer(Player player, Location from, Location to) {
        boolean teleported = PortalTeleportationService.getInstance().tryTeleportPlayer(player, from, to);
        if (teleported) {
            // The sound plays at the player's location after the teleport, so it is heard at the
            // exit.
            SoundLauncher.playSound(player.getLocation(), PlaySoundCause.PORTAL_TELEPORT);
        }
    }

    /**
     * Destroys all portals belonging to a player.
     */
    public static void destroyAllPlayerPortals(UUID playerId) {
        PortalManager.getInstance().destroyAllPortals(playerId);
        // Teleportation state is cleared even if the player had no portals.
        PortalTeleportationManager.getInstance().cleanup(playerId);
    }

    /**
     * Destroys all portals in an area.
     * Also cleans up teleportation state for every affected player.
     */
    public static void destroyAllPortalsInArea(int areaId) {
        // The returned set names only players who had a portal in this area, so only their
        // teleportation state is cleared.
        Set<UUID> affectedPlayerIds = PortalManager.getInstance().destroyAllPortalsInArea(areaId);
        for (UUID playerId : affectedPlayerIds) {
            PortalTeleportationManager.getInstance().cleanup(playerId);
        }
    }

    /**
     * Destroys portals that touch or are obstructed by a single block.
     * Returns the number of portals removed.
     */
    public static int destroyPortalsAtBlock(Location blockLocation) {
        return PortalManager.getInstance().destroyPortalsAtBlock(blockLocation);
    }

    /**
     * Destroys portals touching or obstructed by any block in the cuboid region.
     * Returns the number of portals removed.
     */
    public static int destroyPortalsInCuboid(org.bukkit.World world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        return PortalManager.getInstance().destroyPortalsInCuboid(world, minX, minY, minZ, maxX, maxY, maxZ);
    }
}
