package eu.jaltano.area.service.area;

import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.NoAreaFoundException;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;

public class AreaForceActivateService {

    private static AreaForceActivateService INSTANCE = null;

    /**
     * Ids of areas kept loaded and active whether or not players are inside.
     */
    private final Set<Integer> forcedActiveAreasIds;

    private AreaForceActivateService() {
        this.forcedActiveAreasIds = new HashSet<>();
    }

    public static AreaForceActivateService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaForceActivateService();
        }
        return INSTANCE;
    }

    // -------------------- FORCE ACTIVATE --------------------
    /**
     * Will force activate an unloaded area by location
     *
     * @param location any location within the area
     * @throws NoAreaFoundException if no area contains this location
     */
    public void forceActivateAreaByLocation(Location location) throws NoAreaFoundException {
        UnloadedArea areaFound = AreaQueryService.getInstance().findUnloadedAreaByLocation(location);
        forceActivateArea(areaFound.getAreaId());
    }

    /**
     * Will force activate an unloaded area by areaId
     *
     * @param areaId area id of an existing area
     */
    public void forceActivateArea(int areaId) {
        // A single id goes through the same path as a set.
        forceActivateAreas(Set.of(areaId));
    }

    /**
     * Will force activate a set of unloaded area by areaIds
     *
     * @param areaIds area ids of existing area
     */
    public void forceActivateAreas(Set<Integer> areaIds) {
        // Ids are recorded before loading, and ids already forced are simply added again.
        this.forcedActiveAreasIds.addAll(areaIds);
        AreaLifecycleService.getInstance().loadAndActivateAreas(areaIds);
    }

    /**
     * Will remove force activation for an area. Then, if no player is currently
     * in it, it will deactivate it and will unload it.
     *
     * @param location a location contained in the area to be unforce activated
     * @throws NoAreaFoundException if no area contains location
     */
    public void unforceActivateAreaByLocation(Location location) throws NoAreaFoundException {
        UnloadedArea areaFound = AreaQueryService.getInstance().findUnloadedAreaByLocation(location);
        unforceActivateArea(areaFound.getAreaId());
    }

    /**
     * Will remove force activation for an area. Then, if no player is currently
     * in it, it will deactivate it and will unload it.
     *
     * @param areaId id of the area to be unforce activated
     */
    public void unforceActivateArea(int areaId) {
        unforceActivateAreas(Set.of(areaId));
    }

    /**
     * Will remove force activation for a set of area ids. Then, if no player is
     * currently in them, it will be deactivated and unloaded.
     *
     * @param areaIdsToUnforce id of the area to be unforce activated
     */
    public void unforceActivateAreas(Set<Integer> areaIdsToUnforce) {
        // Ids that were never forced are ignored by removeAll.
        forcedActiveAreasIds.removeAll(areaIdsToUnforce);

        // Only areas with no active players are unloaded now; areas with players stay loaded.
        Set<Integer> areaIdsToDeactivateAndUnloadNow = areaIdsToUnforce.stream()
                .filter(areaId -> AreaPlayerComputingService.getInstance().countActiveCurrentPlayers(areaId) == 0)
                .collect(Collectors.toSet());
        AreaLifecycleService.getInstance().deactivateAndUnloadAreas(areaIdsToDeactivateAndUnloadNow);
    }

    // -------------------- QUERY --------------------
    /**
     * Get all area ids forced active.
     */
    public Set<Integer> getForceActiveAreasIds() {
        // Returns an unmodifiable copy, so callers cannot change the forced set.
        return Set.copyOf(forcedActiveAreasIds);
    }

}
