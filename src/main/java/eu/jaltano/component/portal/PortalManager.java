package eu.jaltano.component.portal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.BlockDisplay;
import org.jetbrains.annotations.Nullable;

/**
 * Manages all active portals, organized per player.
 * Each player gets a color pair that no other player in the same area uses,
 * and holds one portal per portal type.
 * Supports reverse lookups via an area-to-portals index
 * for fast hit detection and batch destruction.
 */
public class PortalManager {

    private static PortalManager INSTANCE;

    /** All player portals, keyed by player UUID. */
    private final Map<UUID, PlayerPortals> playerPortalsMap = new ConcurrentHashMap<>();

    /** Reverse index: area ID -> portals belonging to that area. */
    private final Map<Integer, List<Portal>> portalsByAreaId = new ConcurrentHashMap<>();

    /** Per-area set of color pairs already assigned to any player. */
    private final Map<Integer, Set<PortalColorPair>> usedPairsByAreaId = new ConcurrentHashMap<>();

    /** Per-player set of area IDs in which the player's color pair is reserved. */
    private final Map<UUID, Set<Integer>> reservedAreaIdsByPlayer = new ConcurrentHashMap<>();

    private PortalManager() {
    }

    /**
     * Gets the singleton instance.
     *
     * @return the instance
     */
    public static PortalManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PortalManager();
        }
        return INSTANCE;
    }

    /**
     * Gets or assigns a color pair for the player in the given area.
     * If the player already has a color pair, returns it, unless another player
     * in the area holds it.
     * Otherwise, assigns the first available pair from the palette,
     * ensuring no two players in the same area share the same color pair.
     *
     * @param playerId the player UUID
     * @param areaId   the area ID
     * @return the color pair assigned, or null if no pair is available
     */
    @Nullable
    public PortalColorPair assignColorPair(UUID playerId, int areaId) {
        Set<PortalColorPair> usedPairs = usedPairsByAreaId.computeIfAbsent(areaId, k -> new HashSet<>());

        // An existing pair is reserved in this area as well, unless another player here already holds it.
        PlayerPortals existing = playerPortalsMap.get(playerId);
        if (existing != null) {
            Set<Integer> reserved = reservedAreaIdsByPlayer.computeIfAbsent(playerId, k -> new HashSet<>());
            if (usedPairs.add(existing.getColorPair()) || reserved.contains(areaId)) {
                reserved.add(areaId);
                return existing.getColorPair();
            }
            return null;
        }

        // Pairs are taken in palette order. For example, if only the first palette pair is used
        // here, the player gets the second.
        for (PortalColorPair pair : PortalColorPair.PALETTE) {
            if (!usedPairs.contains(pair)) {
                usedPairs.add(pair);
                playerPortalsMap.put(playerId, new PlayerPortals(pair));
                reservedAreaIdsByPlayer.put(playerId, new HashSet<>(Set.of(areaId)));
                return pair;
            }
        }
        return null;
    }

    /**
     * Places a portal of the given type for the player.
     * If they already had a portal of the same type, the old one is replaced.
     *
     * @param playerId the player UUID
     * @param type     the portal type
     * @param portal   the portal to place
     */
    public void placePortal(UUID playerId, PortalType type, Portal portal) {
        PlayerPortals pp = playerPortalsMap.get(playerId);
        // This requires assignColorPair to have run for the player, and otherwise the portal is
        // silently not recorded.
        if (pp == null) {
            return;
        }

        Portal old = pp.getPortal(type);
        if (old != null) {
            // Removing the old portal from the index first keeps the area list from holding both
            // portals of one type.
            removeFromAreaIndex(old);
        }

        pp.setPortal(type, portal);
        portalsByAreaId.computeIfAbsent(portal.getArea().getAreaId(), k -> new ArrayList<>()).add(portal);
    }

    /**
     * Destroys all portals for a player.
     * Cleans up area indexes and releases the color pair from all areas.
     *
     * @param playerId the player UUID
     */
    public void destroyAllPortals(UUID playerId) {
        // The player entry is removed up front, so a null result means nothing was held.
        PlayerPortals pp = playerPortalsMap.remove(playerId);
        if (pp == null) {
            return;
        }
        for (PortalType type : PortalType.values()) {
            Portal portal = pp.getPortal(type);
            if (portal != null) {
                removeFromAreaIndex(portal);
            }
        }
        pp.destroyAll();
        // The pair is released from the areas in which this player reserved it.
        releaseColorPair(playerId, pp.getColorPair());
    }

    /**
     * Destroys all portals in an area.
     * Clears all player state that referenced portals in this area.
     *
     * @param areaId the area ID
     * @return the set of player UUIDs whose portals were destroyed
     */
    public Set<UUID> destroyAllPortalsInArea(int areaId) {
        Set<UUID> affectedPlayerIds = new HashSet<>();
        List<Portal> portals = portalsByAreaId.remove(areaId);
        if (portals != null) {
            // This destroys the portals directly, so the loop below only clears references.
            portals.forEach(Portal::destroy);
        }
        // This frees all pair reservations for the area, including those of players whose portals
        // are elsewhere.
        usedPairsByAreaId.remove(areaId);
        reservedAreaIdsByPlayer.values().forEach(ids -> ids.remove(areaId));
        Iterator<Map.Entry<UUID, PlayerPortals>> it = playerPortalsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PlayerPortals> entry = it.next();
            PlayerPortals pp = entry.getValue();
            boolean affected = false;
            for (PortalType type : PortalType.values()) {
                Portal portal = pp.getPortal(type);
                if (portal != null && portal.getArea().getAreaId() == areaId) {
                    pp.clearPortalReference(type);
                    affected = true;
                }
            }
            if (affected) {
                affectedPlayerIds.add(entry.getKey());
            }
            // Any player left without portals is dropped, whether or not this area touched them.
            if (!pp.hasAnyPortal()) {
                it.remove();
            }
        }
        return affectedPlayerIds;
    }

    /**
     * Gets all portals in an area.
     *
     * @param areaId the area ID
     * @return the list of portals, or empty list if none
     */
    public List<Portal> getPortalsInArea(int areaId) {
        // Returns the live indexed list, not a copy. The empty fallback is immutable.
        return portalsByAreaId.getOrDefault(areaId, Collections.emptyList());
    }

    /**
     * Gets the PlayerPortals container for a player.
     *
     * @param playerId the player UUID
     * @return the PlayerPortals, or null if no portals/color pair assigned
     */
    @Nullable
    public PlayerPortals getPlayerPortals(UUID playerId) {
        return playerPortalsMap.get(playerId);
    }

    /**
     * Destroys all portals whose footprint includes the given block location.
     *
     * @param blockLocation the block location
     */
    public void removePortalsCoveringBlock(Location blockLocation) {
        Block targetBlock = blockLocation.getBlock();
        destroyPortalsMatching(portal -> portal.getFootprintBlocks().contains(targetBlock));
    }

    /**
     * Destroys all portals whose frontprint includes the given block location.
     *
     * @param blockLocation the block location
     */
    public void removePortalsWithBlockObstruction(Location blockLocation) {
        Block targetBlock = blockLocation.getBlock();
        destroyPortalsMatching(portal -> portal.getFrontprintBlocks().contains(targetBlock));
    }

    /**
     * Destroys portals whose footprint or frontprint includes the given block location.
     * Returns the number of portals destroyed.
     *
     * @param blockLocation the block location
     * @return number of portals destroyed
     */
    public int destroyPortalsAtBlock(Location blockLocation) {
        Block targetBlock = blockLocation.getBlock();
        // Portals in other worlds are rejected before their block sets are searched.
        UUID worldUUID = blockLocation.getWorld().getUID();
        return destroyPortalsMatching(portal -> {
            if (!portal.getArea().getWorldUUID().equals(worldUUID)) {
                return false;
            }
            return portal.getFootprintBlocks().contains(targetBlock)
                    || portal.getFrontprintBlocks().contains(targetBlock);
        });
    }

    /**
     * Destroys portals whose footprint or frontprint intersects the given cuboid.
     * Returns the number of portals destroyed.
     *
     * @param world the world containing the region
     * @param minX the minimum block coordinates (inclusive)
     * @param minY the minimum block coordinates (inclusive)
     * @param minZ the minimum block coordinates (inclusive)
     * @param maxX the maximum block coordinates (inclusive)
     * @param maxY the maximum block coordinates (inclusive)
     * @param maxZ the maximum block coordinates (inclusive)
     * @return number of portals destroyed
     */
    public int destroyPortalsInCuboid(World world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        UUID worldUUID = world.getUID();
        return destroyPortalsMatching(portal -> {
            if (!portal.getArea().getWorldUUID().equals(worldUUID)) {
                return false;
            }
            return anyBlockInCuboid(portal.getFootprintBlocks(), minX, minY, minZ, maxX, maxY, maxZ)
                    || anyBlockInCuboid(portal.getFrontprintBlocks(), minX, minY, minZ, maxX, maxY, maxZ);
        });
    }

    /**
     * Checks if any block in the given set lies within the cuboid region.
     */
    private static boolean anyBlockInCuboid(Set<org.bukkit.block.Block> blocks,
            int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (org.bukkit.block.Block b : blocks) {
            int x = b.getX();
            int y = b.getY();
            int z = b.getZ();
            // Bounds are inclusive, so min 0 and max 2 accept 0, 1 and 2.
            if (x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns all area IDs that have at least one active portal.
     *
     * @return unmodifiable set of area IDs with portals
     */
    public Set<Integer> getAreaIdsWithPortals() {
        // This is a read-only view that follows later changes to the index.
        return Collections.unmodifiableSet(portalsByAreaId.keySet());
    }

    /**
     * Returns UUIDs of all live BlockDisplay entities in the given world
     * that belong to any active portal.
     *
     * @param world the world to check
     * @return collection of tracked display entity UUIDs
     */
    public Collection<UUID> collectTrackedEntityUUIDs(World world) {
        List<UUID> uuids = new ArrayList<>();
        for (List<Portal> portals : portalsByAreaId.values()) {
            for (Portal portal : portals) {
                for (BlockDisplay entity : portal.getDisplayEntities()) {
                    // Null and dead entities, and entities in other worlds, are left out.
                    if (entity != null && !entity.isDead() && world.equals(entity.getWorld())) {
                        uuids.add(entity.getUniqueId());
                    }
                }
            }
        }
        return uuids;
    }

    /**
     * Destroys a portal: removes entities from world, cleans up indexes,
     * and nullifies player references.
     *
     * @param portal the portal to destroy
     */
    public void destroyPortal(Portal portal) {
        // World entities go first, then the area index, then player references and teleportation
        // state.
        portal.destroy();
        removeFromAreaIndex(portal);
        cleanupPlayerAfterPortalRemoval(portal);
        PortalTeleportationManager.getInstance().cleanup(portal.getOwnerPlayerId());
    }

    private void removeFromAreaIndex(Portal portal) {
        int areaId = portal.getArea().getAreaId();
        List<Portal> portals = portalsByAreaId.get(areaId);
        if (portals != null) {
            portals.remove(portal);
            if (portals.isEmpty()) {
                portalsByAreaId.remove(areaId);
            }
        }
    }

    /**
     * Destroys all portals that match a given predicate.
     * First destroys matching portals, then cleans up indexes.
     * Returns the number of portals destroyed.
     */
    private int destroyPortalsMatching(Predicate<Portal> predicate) {
        int count = 0;
        Iterator<Map.Entry<Integer, List<Portal>>> areaIt = portalsByAreaId.entrySet().iterator();
        while (areaIt.hasNext()) {
            Map.Entry<Integer, List<Portal>> entry = areaIt.next();
            Iterator<Portal> it = entry.getValue().iterator();
            while (it.hasNext()) {
                Portal portal = it.next();
                if (predicate.test(portal)) {
                    portal.destroy();
                    // The iterator's own remove is used instead of removeFromAreaIndex, which
                    // would change the list this loop is walking.
                    it.remove();
                    cleanupPlayerAfterPortalRemoval(portal);
                    PortalTeleportationManager.getInstance().cleanup(portal.getOwnerPlayerId());
                    count++;
                }
            }
            if (entry.getValue().isEmpty()) {
                // Empty area lists are dropped, so getAreaIdsWithPortals lists only areas that
                // still hold portals.
                areaIt.remove();
            }
        }
        return count;
    }

    /**
     * Removes a player's color pair from the used-pairs sets of the areas in which
     * that player reserved it. Called when a player loses all portals.
     */
    private void releaseColorPair(UUID playerId, PortalColorPair pair) {
        Set<Integer> areaIds = reservedAreaIdsByPlayer.remove(playerId);
        if (areaIds == null) {
            return;
        }
        for (Integer areaId : areaIds) {
            Set<PortalColorPair> pairs = usedPairsByAreaId.get(areaId);
            if (pairs != null) {
                pairs.remove(pair);
            }
        }
    }

    /**
     * Cleans up player portal references after a portal is destroyed.
     * Removes destroyed portal references and releases the color pair
     * if the player has no portals left.
     */
    private void cleanupPlayerAfterPortalRemoval(Portal destroyedPortal) {
        Iterator<Map.Entry<UUID, PlayerPortals>> it = playerPortalsMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PlayerPortals> entry = it.next();
            PlayerPortals pp = entry.getValue();
            for (PortalType type : PortalType.values()) {
                // Matching uses identity, not equals.
                if (pp.getPortal(type) == destroyedPortal) {
                    pp.clearPortalReference(type);
                }
            }
            if (!pp.hasAnyPortal()) {
                // The pair is freed in the player's reserved areas and the player entry dropped
                // once no portal of any type is left.
                releaseColorPair(entry.getKey(), pp.getColorPair());
                it.remove();
            }
        }
    }
}
