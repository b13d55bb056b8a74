/*
 * Lazily created singleton that indexes areas in two ways: spatially per world through one
 * WorldAreaManager per world UID, and globally by area id. Adding fills the world index first and
 * the id index second, and removing clears both and drops a world manager once it is empty.
 * Unloading a world discards that world's manager and its id entries together and returns the ids
 * of the areas that were loaded. Links are kept as id sets on both UnloadedArea objects, and the
 * recursive lookup below walks them transitively.
 */
package eu.jaltano.area.manager;

import com.github.davidmoten.rtreemulti.geometry.Rectangle;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.AArea;
import eu.jaltano.area.Area;
import eu.jaltano.area.IArea;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.entitydisplay.BlockAxisAlignedArea;
import eu.jaltano.area.entitydisplay.EntityDisplayService;
import eu.jaltano.area.entitydisplay.exception.WorldNotFoundException;
import eu.jaltano.area.event.AreaLinkedEvent;
import eu.jaltano.area.exception.AreaOverlapException;
import eu.jaltano.area.exception.WorldUnavailableException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class AreaManager {

    private static AreaManager INSTANCE;
    /**
     * Entries are created on demand by getOrCreateWorldManager and removed in removeArea once a
     * world becomes empty, or in unloadWorld.
     */
    private final Map<UUID, WorldAreaManager> worldAreaManagerByWorldIds = new HashMap<>();
    /**
     * Id index over every registered area of the worlds currently indexed, whether each area is
     * loaded or not.
     */
    private final Map<Integer, UnloadedArea> unloadedAreaByAreaIds = new HashMap<>();

    private AreaManager() {
    }

    public static AreaManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaManager();
        }
        return INSTANCE;
    }

    /**
     * An AreaOverlapException from add propagates before the id index is touched, so a rejected
     * area gets no id entry, although a world manager created for it by getOrCreateWorldManager
     * stays in place.
     */
    public void addUnloadedArea(UnloadedArea unloadedArea) throws AreaOverlapException {
        WorldAreaManager worldAreaManager = getOrCreateWorldManager(unloadedArea.getWorldUUID());
        worldAreaManager.add(unloadedArea);

        unloadedAreaByAreaIds.put(unloadedArea.getAreaId(), unloadedArea);
    }

    /**
     * Builds a new set on each call by merging the loaded areas of every world manager.
     */
    public Set<Area> findAllLoadedAreas() {
        return worldAreaManagerByWorldIds.values().stream()
                .flatMap(w -> w.findAllLoadedArea().stream())
                .collect(Collectors.toSet());
    }

    /**
     * Unlike getOverlappingOtherAreas, this creates a world manager for an unknown world rather
     * than returning empty.
     */
    public List<UnloadedArea> getAllOverlappingOtherAreas(IArea area) {
        WorldAreaManager worldAreaManager = getOrCreateWorldManager(area.getWorldUUID());
        return worldAreaManager.getOverlappingOtherAreas(area);
    }

    /**
     * An unknown world yields the immutable empty Set.of().
     */
    public Set<Area> findAllLoadedAreasByWorld(UUID worldUUID) {
        return getWorldManager(worldUUID)
                .map(WorldAreaManager::findAllLoadedArea)
                .orElseGet(Set::of);
    }

    /**
     * If the area's world has no manager, nothing is removed, and the id index entry is left as
     * well.
     */
    public void removeArea(UnloadedArea uArea) {
        Optional<WorldAreaManager> oWorldAreaManager = getWorldManager(uArea.getWorldUUID());
        oWorldAreaManager.ifPresent(worldAreaManager -> {
            worldAreaManager.remove(uArea);

            unloadedAreaByAreaIds.remove(uArea.getAreaId());

            if (worldAreaManager.isEmpty()) {
                worldAreaManagerByWorldIds.remove(uArea.getWorldUUID());
            }
        });

    }

    /**
     * A world with no areas has no manager and unloads nothing.
     */
    public Set<Integer> unloadWorld(UUID worldUUID) {
        WorldAreaManager worldAreaManager = worldAreaManagerByWorldIds.get(worldUUID);
        if (worldAreaManager == null) {
            return new HashSet<>();
        }
        // Each loaded area is checked again against the world UID before its id is collected.
        Set<Area> areasToUnloaded = worldAreaManager
                .findAllLoadedArea()
                .stream()
                .filter(area -> worldUUID.equals(area.getWorldUUID()))
                .collect(Collectors.toSet());


        Set<Integer> areaIdsToUnload = areasToUnloaded.stream()
                .map(AArea::getAreaId)
                .collect(Collectors.toSet());

        // Every area of this world leaves the id index, loaded or not; the world's load event
        // indexes them again.
        unloadedAreaByAreaIds.values().removeIf(area -> worldUUID.equals(area.getWorldUUID()));

        // After this, getAllUUIDWorld no longer lists the world and location lookups in it return
        // empty.
        worldAreaManagerByWorldIds.remove(worldUUID);

        return areaIdsToUnload;
    }

    public Optional<UnloadedArea> findUnloadedAreaByLocation(Location location) {
        UUID worldUUID = location.getWorld().getUID();
        Optional<WorldAreaManager> worldAreaManager = getWorldManager(worldUUID);

        if (worldAreaManager.isPresent()) {
            return worldAreaManager.get().findAreaByLocation(location);
        }

        return Optional.empty();
    }

    /**
     * Returns empty for ids never added or already dropped by removeArea or unloadWorld.
     */
    public Optional<UnloadedArea> findUnloadedAreaByAreaId(int areaId) {
        return Optional.ofNullable(unloadedAreaByAreaIds.get(areaId));
    }

    /**
     * Retrieve the unloaded areas matching the given ids.
     * Unknown ids are skipped with a warning.
     *
     * @param areaIds the area ids to retrieve
     * @return a non-null set of found unloaded areas
     */
    public Set<UnloadedArea> findUnloadedAreasByIds(Set<Integer> areaIds) {
        // Missing ids are logged at WARNING with the id and skipped, so the result can be smaller
        // than the input.
        Set<UnloadedArea> result = new HashSet<>();
        for (Integer id : areaIds) {
            UnloadedArea area = unloadedAreaByAreaIds.get(id);
            if (area == null) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .log(Level.WARNING, "Ignoring link to unknown area id {0}", id);
                continue;
            }
            result.add(area);
        }
        return result;
    }

    /**
     * Recursively retrieve all unloaded areas transitively linked to the given
     * area.
     * Handles cycles by keeping track of already visited areas by id.
     *
     * @param area the starting (already visited) area
     * @return a non-null set of all transitively linked unloaded areas
     */
    public Set<UnloadedArea> findAllLinkedAreas(UnloadedArea area) {
        // Seeding the start id means the start area is never part of the result, even when a cycle
        // leads back to it.
        Set<Integer> alreadyVisited = new HashSet<>();
        alreadyVisited.add(area.getAreaId());
        return findAllLinkedAreas(area, alreadyVisited);
    }

    /**
     * Recursive helper: retrieves linked areas of the given area and recursively
     * follows them.
     *
     * @param area           the current area whose linked ids are followed
     * @param alreadyVisited the set of area ids already visited (avoids infinite
     *                       recursion on cycles)
     * @return the set of all linked unloaded areas found transitively
     */
    private Set<UnloadedArea> findAllLinkedAreas(UnloadedArea area, Set<Integer> alreadyVisited) {
        // Example: A links {B}, and B links {A, C}. From A, visited is {A} and B is unvisited, so
        // the result is {B} and visited becomes {A, B}. Recursing on B filters out A and finds C,
        // so the final result is {B, C}.
        Set<Integer> linkedAreaIds = area.getLinkedAreasIds();
        Set<UnloadedArea> unvisitedLinkedAreas = findUnloadedAreasByIds(linkedAreaIds).stream()
                .filter(linkedArea -> !alreadyVisited.contains(linkedArea.getAreaId()))
                .collect(Collectors.toCollection(HashSet::new));
        Set<UnloadedArea> result = new HashSet<>(unvisitedLinkedAreas);
        unvisitedLinkedAreas.forEach(linkedArea -> {
            // Marking the area before recursing is what stops a cycle from looping forever.
            alreadyVisited.add(linkedArea.getAreaId());
            result.addAll(findAllLinkedAreas(linkedArea, alreadyVisited));
        });
        return result;
    }

    public List<String> findAllIDs() {
        // Order follows HashMap iteration, which is unspecified, and toList returns an
        // unmodifiable list.
        return unloadedAreaByAreaIds.keySet().stream().map(String::valueOf).toList();
    }

    public Optional<UnloadedArea> getOverlappingOtherAreas(IArea area) {
        Optional<WorldAreaManager> worldManager = getWorldManager(area.getWorldUUID());
        if (worldManager.isEmpty()) {
            return Optional.empty();
        }
        List<UnloadedArea> overlappingAreas = worldManager.get().getOverlappingOtherAreas(area);
        // Only the first overlap is reported, in whatever order the world manager returns them.
        return overlappingAreas.stream().findFirst();
    }

    public Set<UUID> getAllUUIDWorld() {
        // Returns the map's live key view, so later world additions and removals show through it.
        return worldAreaManagerByWorldIds.keySet();
    }

    public List<Area> findActivatedAreasByChunk(Chunk chunk) {
        Optional<WorldAreaManager> worldAreaManager = getWorldManager(chunk.getWorld().getUID());
        if (worldAreaManager.isEmpty()) {
            return List.of();
        }

        // Shifting by 4 multiplies by 16 to give block coordinates, and a chunk spans 16 blocks.
        // Example: chunk x = -2 gives minX = -32 and maxX = -17.
        int chunkMinX = chunk.getX() << 4;
        int chunkMinZ = chunk.getZ() << 4;
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;
        int minY = chunk.getWorld().getMinHeight();
        int maxY = chunk.getWorld().getMaxHeight();

        // Coordinates are ordered x, y, z, and the box covers the world's full height from min to
        // max.
        Rectangle chunkRectangle = Rectangle.create(
                new double[]{chunkMinX, minY, chunkMinZ},
                new double[]{chunkMaxX, maxY, chunkMaxZ}
        );

        return worldAreaManager.get().findActivatedAreasByRectangle(chunkRectangle);
    }

    private Optional<WorldAreaManager> getWorldManager(UUID worldId) {
        return Optional.ofNullable(worldAreaManagerByWorldIds.get(worldId));
    }

    private WorldAreaManager getOrCreateWorldManager(UUID worldId) {
        return worldAreaManagerByWorldIds.computeIfAbsent(worldId, k -> new WorldAreaManager());
    }

    public int getTotalUnloadedAreasCount() {
        return unloadedAreaByAreaIds.size();
    }

    public int getTotalLoadedAreasCount() {
        return findAllLoadedAreas().size();
    }

    /**
     * Example: 12 registered areas with 3 loaded gives a loadedAreaRatio of 25.0, and with no
     * registered areas the ratio is 0.0 rather than a division by zero.
     */
    public Map<String, Object> getMonitoringStats() {
        Map<String, Object> stats = new HashMap<>();

        int totalUnloaded = getTotalUnloadedAreasCount();
        int totalLoaded = getTotalLoadedAreasCount();

        stats.put("totalUnloadedAreas", totalUnloaded);
        stats.put("totalLoadedAreas", totalLoaded);
        // Set to the same value as totalUnloadedAreas, since the id index holds every registered
        // area.
        stats.put("totalAreas", totalUnloaded);
        stats.put("loadedAreaRatio", totalUnloaded > 0 ? (double) totalLoaded / totalUnloaded * 100 : 0.0);
        stats.put("activeWorlds", worldAreaManagerByWorldIds.size());

        return stats;
    }

    public void show(Player player, IArea area) throws WorldUnavailableException {
        // An empty location means the area's world cannot be resolved, so the call fails with the
        // world UUID as the message.
        Optional<Location> minLocation = area.getMinLocation();
        Optional<Location> maxLocation = area.getMaxLocation();
        if (minLocation.isEmpty() || maxLocation.isEmpty()) {
            throw new WorldUnavailableException(area.getWorldUUID().toString());
        }

        try {
            EntityDisplayService.getInstance().displayAreaWithItemDisplayEntities(
                    new BlockAxisAlignedArea(minLocation.get(), maxLocation.get()),
                    100,
                    JaltaNoPlugin.getInstance(),
                    Component.text("Area %s".formatted(area.getAreaId().toString()))
            );
        } catch (WorldNotFoundException e) {
            // The display service's exception is rewrapped so callers only handle
            // WorldUnavailableException.
            throw new WorldUnavailableException(e.getMessage());
        }
    }

    public void linkAreas(int firstAreaId, int secondAreaId) {
        UnloadedArea firstArea = unloadedAreaByAreaIds.get(firstAreaId);
        UnloadedArea secondArea = unloadedAreaByAreaIds.get(secondAreaId);
        if (firstArea == null || secondArea == null) {
            // The message names firstAreaId when the first lookup failed, and secondAreaId
            // otherwise.
            throw new IllegalArgumentException("Cannot link areas: no area found for id "
                    + (firstArea == null ? firstAreaId : secondAreaId));
        }
        // Mutates the sets returned by getLinkedAreasIds directly, keeping the link symmetric on
        // both areas before the event fires.
        firstArea.getLinkedAreasIds().add(secondAreaId);
        secondArea.getLinkedAreasIds().add(firstAreaId);
        AreaLinkedEvent event = new AreaLinkedEvent(firstAreaId, secondAreaId);
        Bukkit.getServer().getPluginManager().callEvent(event);
    }

    /**
     * Missing ids are tolerated here, no event is fired, and Set.remove boxes the int, so it
     * removes by value.
     */
    public void unlinkAreas(int firstAreaId, int secondAreaId) {
        UnloadedArea firstArea = unloadedAreaByAreaIds.get(firstAreaId);
        UnloadedArea secondArea = unloadedAreaByAreaIds.get(secondAreaId);
        if (firstArea != null) {
            firstArea.getLinkedAreasIds().remove(secondAreaId);
        }
        if (secondArea != null) {
            secondArea.getLinkedAreasIds().remove(firstAreaId);
        }
    }
}
