/*
 * Read-side facade over the AreaManager registry: finds areas by id, by location, or by nearness
 * to a location. Methods named findAndLoad load the found area through AreaLifecycleService as a
 * side effect, while findActivated methods never load and only return areas that are already
 * loaded and activated. Exact lookups either throw NoAreaFoundException or return an Optional.
 * Nearest searches build a cube Area around a location, query every area overlapping it, and rank
 * those by the distance from their center.
 */
package eu.jaltano.area.service.area;

import eu.jaltano.area.AArea;
import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.exception.NoAreaFoundNearbyException;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.common.exception.AbstractLasersException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;

/**
 * Service for querying areas.
 *
 */
public class AreaQueryService {

    /**
     * Maximum radius to find an area from a location (used by location-based searches)
     */
    public static final int FIND_MAX_RADIUS = 50;

    /**
     * Half-side of the search cube used by findNearestAreasFromLocation: the cube spans 200 blocks
     * on each axis.
     */
    public static final int MAX_SEARCH_RADIUS = 100;

    /**
     * At most this many areas are returned by findNearestAreasFromLocation.
     */
    public static final int LIMIT_SHOW = 3;

    private static AreaQueryService INSTANCE;

    private final AreaManager areaManager = AreaManager.getInstance();

    private AreaQueryService() {
    }

    public static AreaQueryService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaQueryService();
        }
        return INSTANCE;
    }

    // ─── Search loaded areas (runtime) ─────────────────────────────────────────

    /**
     * Get all area IDs in the world.
     */
    public List<String> getIDs() {
        return areaManager.findAllIDs();
    }

    /**
     * Get all activated loaded areas in the world.
     */
    public Set<Area> findAllActivatedAreas() {
        // Starts from loaded areas only, so an activated check never loads anything.
        return findAllLoadedAreas().stream().filter(AArea::isActivated).collect(Collectors.toSet());
    }

    /**
     * Get all loaded areas in the world.
     */
    public Set<Area> findAllLoadedAreas() {
        return areaManager.findAllLoadedAreas();
    }

    /**
     * Loads the area, then returns the loaded instance held by the UnloadedArea rather than the
     * value returned by the load call.
     */
    public Area findAndLoadAreaByAreaId(int areaId) throws NoAreaFoundException {
        UnloadedArea unloadedArea = findUnloadedAreaByAreaId(areaId);
        AreaLifecycleService.getInstance().loadUnloadedArea(unloadedArea);
        return unloadedArea.getLoadedArea();
    }

    /**
     * A null result from loading becomes an empty Optional.
     */
    public Optional<Area> findAndLoadAreaByLocation(Location location) {
        Optional<UnloadedArea> oUnloadedArea = areaManager.findUnloadedAreaByLocation(location);
        if (oUnloadedArea.isEmpty()) {
            return Optional.empty();
        }
        Area area = AreaLifecycleService.getInstance().loadUnloadedArea(oUnloadedArea.get());
        return Optional.ofNullable(area);
    }

    /**
     * Never loads; an area that is unloaded or deactivated yields an empty Optional just like no
     * area at all.
     */
    public Optional<Area> findActivatedAreaByLocation(Location location) {
        Optional<UnloadedArea> oUnloadedArea = areaManager.findUnloadedAreaByLocation(location);
        if (oUnloadedArea.isPresent()) {
            UnloadedArea unloadedArea = oUnloadedArea.get();
            if (unloadedArea.isLoaded() && unloadedArea.getLoadedArea().isActivated()) {
                return Optional.of(unloadedArea.getLoadedArea());
            }
        }
        return Optional.empty();
    }

    public Optional<Area> findActivatedAreaByAreaId(int areaId) {
        Optional<UnloadedArea> oUnloadedArea = areaManager.findUnloadedAreaByAreaId(areaId);
        if (oUnloadedArea.isPresent()) {
            UnloadedArea unloadedArea = oUnloadedArea.get();
            if (unloadedArea.isLoaded() && unloadedArea.getLoadedArea().isActivated()) {
                return Optional.of(unloadedArea.getLoadedArea());
            }
        }
        return Optional.empty();
    }


    /**
     * True for any registered area at the location, loaded or not.
     */
    public boolean isInArea(Location location) {
        Optional<UnloadedArea> oUnloadedArea = areaManager.findUnloadedAreaByLocation(location);
        return oUnloadedArea.isPresent();
    }

    // ─── Search unloaded areas (DB) ────────────────────────────────────────────

    public UnloadedArea findUnloadedAreaByAreaId(int areaId) throws NoAreaFoundException {
        // Turns an empty registry lookup into NoAreaFoundException, which callers such as the
        // merge service let propagate.
        Optional<UnloadedArea> oUnloadedArea = areaManager.findUnloadedAreaByAreaId(areaId);
        if (oUnloadedArea.isEmpty()) {
            throw new NoAreaFoundException();
        }
        return oUnloadedArea.get();
    }

    public UnloadedArea findUnloadedAreaByLocation(Location location) throws NoAreaFoundException {
        Optional<UnloadedArea> oUnloadedArea = areaManager.findUnloadedAreaByLocation(location);
        if (oUnloadedArea.isEmpty()) {
            throw new NoAreaFoundException();
        }
        return oUnloadedArea.get();
    }

    /**
     * Batch lookup: maps each location that lies inside an area to the id of that area.
     * Locations outside every area are left out of the result.
     */
    public Map<Location, Integer> findAreaIdsByLocations(List<Location> locations) {
        // Locations are map keys, so equal locations in the input collapse into one entry.
        Map<Location, Integer> result = new HashMap<>();
        for (Location location : locations) {
            areaManager.findUnloadedAreaByLocation(location)
                    .ifPresent(unloadedArea -> result.put(location, unloadedArea.getAreaId()));
        }
        return result;
    }

    // ─── Nearest area search ──────────────────────────────────────────────────

    public Area findAndLoadNearestAreaFromPlayer(Location playerLocation) throws NoAreaFoundNearbyException {
        // The cube side is 2 × 50 = 100 blocks, centered on the location. The area holding the
        // location comes first, else the one whose center is closest.
        Location minCorn = playerLocation.clone().add(-FIND_MAX_RADIUS, -FIND_MAX_RADIUS, -FIND_MAX_RADIUS);
        Location maxCorn = playerLocation.clone().add(FIND_MAX_RADIUS, FIND_MAX_RADIUS, FIND_MAX_RADIUS);
        try {
            // The cube Area is built only to query overlaps; its construction exceptions are
            // turned into IllegalStateException below.
            Area bounds = new Area(minCorn, maxCorn);
            // The area containing the location wins; only when there is none is the overlap query
            // run, since or takes a supplier and calls it lazily.
            Optional<UnloadedArea> oArea = areaManager.findUnloadedAreaByLocation(playerLocation)
                    .or(() -> areaManager.getAllOverlappingOtherAreas(bounds).stream()
                            .min(Comparator.comparingDouble(area -> area.getAreaCenterLocation().distance(playerLocation))));
            if (oArea.isEmpty()) {
                throw new NoAreaFoundNearbyException();
            }
            // The chosen area is loaded before being returned.
            return AreaLifecycleService.getInstance().loadUnloadedArea(oArea.get());
        } catch (AreaTooSmallException | AreaCrossWorldsException e) {
            // Should never happen
            throw new IllegalStateException(e);
        }
    }

    public Set<UnloadedArea> findNearestAreasFromLocation(Location playerLocation) throws NoAreaFoundNearbyException {
        Location minCorn = playerLocation.clone().add(-MAX_SEARCH_RADIUS, -MAX_SEARCH_RADIUS, -MAX_SEARCH_RADIUS);
        Location maxCorn = playerLocation.clone().add(MAX_SEARCH_RADIUS, MAX_SEARCH_RADIUS, MAX_SEARCH_RADIUS);
        Area bound;
        try {
            bound = new Area(minCorn, maxCorn);
        } catch (AbstractLasersException e) {
            //Should never happen.
            throw new IllegalStateException(e.getMessage(), e);
        }
        // Each overlapping area is paired with its center's distance from the location, sorted
        // ascending and cut to the three nearest; collecting into a Set drops that order, so
        // distances 12, 40, 55 and 90 return the first three areas in no defined order.
        Set<UnloadedArea> areasFound = areaManager.getAllOverlappingOtherAreas(bound).stream()
                .collect(Collectors.toMap(
                        unloadedArea -> unloadedArea,
                        unloadedArea -> unloadedArea.getAreaCenterLocation().distance(playerLocation)
                )).entrySet().stream() // Each value is the distance from the player
                .sorted(Comparator.comparingDouble(Map.Entry::getValue))
                .limit(LIMIT_SHOW)
                .map(Map.Entry::getKey) // The UnloadedArea instance
                .collect(Collectors.toSet());
        // No area overlapping the cube, even when areas exist farther away, ends in
        // NoAreaFoundNearbyException.
        if (areasFound.isEmpty()) {
            throw new NoAreaFoundNearbyException();
        }
        return areasFound;
    }

    // ─── Monitoring ───────────────────────────────────────────────────────────

    public Map<String, Object> getMonitoringStats() {
        return areaManager.getMonitoringStats();
    }

    public Set<UUID> getAllWorldUUIDs() {
        return areaManager.getAllUUIDWorld();
    }

    public Set<Area> findAllLoadedAreasByWorld(UUID worldUUID) {
        return areaManager.findAllLoadedAreasByWorld(worldUUID);
    }

    /**
     * Returns all unloaded areas, sorted by ascending area ID.
     */
    public List<UnloadedArea> findAllUnloadedAreasSortedById() {
        // Ids come as strings; non-numeric ids and ids with no registered area are dropped, and
        // sorting by the int id puts 9 before 10, unlike string order.
        return getIDs().stream()
                .map(idStr -> {
                    try {
                        return areaManager.findUnloadedAreaByAreaId(Integer.parseInt(idStr));
                    } catch (NumberFormatException e) {
                        return Optional.<UnloadedArea>empty();
                    }
                })
                .filter(Optional::isPresent)
                .map(Optional::get)
                .sorted(Comparator.comparingInt(UnloadedArea::getAreaId))
                .toList();
    }
}
