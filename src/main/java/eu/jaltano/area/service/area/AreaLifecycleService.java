/*
 * Drives the area lifecycle. On each update(), areas holding active players are loaded together
 * with their linked areas and then activated. Activated areas with no active players are then
 * deactivated, and also unloaded when no current player remains. A last pass unloads loaded areas
 * that are not activated and have no players. All state lives in AreaManager's UnloadedArea
 * objects, whose loaded Area is attached or set to null. A group of linked areas is only unloaded
 * when none of them is force-active, activated or occupied. The class also loads and unloads
 * per-world area data and fires Bukkit events on changes.
 */
package eu.jaltano.area.service.area;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.entity.AreaEntity;
import eu.jaltano.area.entity.UnloadedAreaEntityView;
import eu.jaltano.area.event.AreaActivatedEvent;
import eu.jaltano.area.event.AreaDeactivatedEvent;
import eu.jaltano.area.event.WorldAreasUnloadedEvent;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.exception.WorldUnavailableException;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.mapper.AreaMapper;
import eu.jaltano.area.mapper.UnloadedAreaMapper;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.reset.AreaResetSequence;
import eu.jaltano.area.service.component.ComponentCounterUpdateService;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.logger.Logger;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.sync.service.ComponentSyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

/**
 * This singleton is in charge of the areas lifecycle :
 * <p>
 * - Loading and activating areas (and their linked areas) when players are inside.
 * </p>
 * <p>
 * - Deactivating and unloading areas when they are no longer needed.
 * </p>
 * <p>
 * - (De)activating the scheduled actions.
 * </p>
 * <p>
 * - If an area becomes activated or deactivated, fires an event.
 * </p>
 */
public class AreaLifecycleService {

    /**
     * This class's singleton instance.
     */
    private static AreaLifecycleService INSTANCE = null;

    private final AreaManager areaManager = AreaManager.getInstance();

    /**
     * Two player counts from this service are used throughout: countActiveCurrentPlayers decides
     * activation and deactivation, while countCurrentPlayers decides whether an area may be
     * unloaded.
     */
    private final AreaPlayerComputingService playerComputingService = AreaPlayerComputingService.getInstance();

    /**
     * AreaLifecycleService's private constructor.
     */
    private AreaLifecycleService() {
    }

    /**
     * @return the AreaLifecycleService singleton instance.
     */
    public static AreaLifecycleService getInstance() {
        // Created on the first call and the same instance is returned afterwards.
        if (AreaLifecycleService.INSTANCE == null) {
            AreaLifecycleService.INSTANCE = new AreaLifecycleService();
        }
        return AreaLifecycleService.INSTANCE;
    }

    /**
     * Order matters. Areas just entered are loaded and activated first. The deactivation pass then
     * only sees activated areas with zero active players, so those new activations survive it. The
     * orphan pass runs last and catches loaded, non-activated areas that earlier steps left in
     * memory.
     */
    public void update() {

        computeAreasToLoadThenLoadAndActivate();
        computeAreasToDeactivateThenDeactivateAndUnload();
        unloadOrphanedLoadedAreas();
    }


    /**
     * An empty set returns early without touching the repository. A failure is logged with the ids
     * and rethrown, so update() stops and skips the deactivation and orphan passes for this call.
     */
    private void computeAreasToLoadThenLoadAndActivate() {
        Set<Integer> areaIds = this.computeAreasToActivate();
        if (areaIds.isEmpty()) {
            return;
        }
        try {
            loadAndActivateAreas(areaIds);
        } catch (Exception e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Failed to load and activate areas: " + areaIds, e);
            throw e;
        }
    }

    /**
     * Only the requested areas are activated. Their linked areas are loaded alongside them but
     * stay deactivated until players reach them.
     */
    public void loadAndActivateAreas(Set<Integer> areaIds) {
        Set<UnloadedArea> unloadedAreas = areaManager.findUnloadedAreasByIds(areaIds);
        loadAreasAndLinkedAreas(unloadedAreas);
        unloadedAreas.stream().map(UnloadedArea::getLoadedArea).forEach(this::activateArea);
    }

    /**
     * @return A set of area ids of the areas containing active players that are not loaded or not activated yet.
     */
    private Set<Integer> computeAreasToActivate() {
        // Only areas that currently have players are iterated. Example: area 5 has 2 active
        // players and is loaded but deactivated, so it is added. Area 6 has players but is unknown
        // to AreaManager, so oUnloadedArea is empty and it is skipped.
        Set<Integer> currentAreaIds = playerComputingService.getCurrentPlayersPerAreaId().keySet();
        Set<Integer> areasToActivate = new HashSet<>();
        for (int areaId : currentAreaIds) {
            int currentPlayersCount = playerComputingService.countActiveCurrentPlayers(areaId);
            if (currentPlayersCount > 0) {
                Optional<UnloadedArea> oUnloadedArea = areaManager.findUnloadedAreaByAreaId(areaId);
                boolean needsActivation =
                        oUnloadedArea.isPresent()
                                && (!oUnloadedArea.get().isLoaded() || !oUnloadedArea.get().getLoadedArea().isActivated());
                if (needsActivation) {
                    areasToActivate.add(areaId);
                }
            }
        }
        return areasToActivate;
    }

    /**
     * Activates the specified area.
     *
     * @param area the area to activate.
     */
    private void activateArea(Area area) {
        // The flag and timestamp are set first and the event is fired last, so listeners receive
        // an area whose scheduled actions and components are already running and whose counters
        // are updated.
        area.setActivated(true);
        area.setActivationTimestampMs(System.currentTimeMillis());
        area.startScheduledActions();
        area.removeAllAmorStands();
        area.activateComponents();
        ComponentCounterUpdateService.getInstance().update(area);
        AreaActivatedEvent areaActivatedEvent = new AreaActivatedEvent(area);
        Bukkit.getPluginManager().callEvent(areaActivatedEvent);
    }

    /**
     * Deactivates the activated areas depending on the conditions implemented in
     * computeAreasToDeactivate function, and unloads those without any current player.
     */
    private void computeAreasToDeactivateThenDeactivateAndUnload() {
        // computeAreasToDeactivate returns a fresh set, so removing the force-active ids here
        // changes nothing shared. Force-active areas are never deactivated by this pass.
        Set<Integer> areaToDeactivateIds = this.computeAreasToDeactivate();
        areaToDeactivateIds.removeAll(AreaForceActivateService.getInstance().getForceActiveAreasIds());
        if (areaToDeactivateIds.isEmpty()) {
            return;
        }
        Set<Integer> areasToDeactivateAndUnload = new HashSet<>();
        Set<Integer> areasToDeactivateOnly = new HashSet<>();
        // The split uses countCurrentPlayers. No current players at all means deactivate and
        // unload. Players present but none counted as active means deactivate only, and the area
        // stays loaded so it can be reactivated without a database load.
        for (int areaId : areaToDeactivateIds) {
            if (playerComputingService.countCurrentPlayers(areaId) == 0) {
                areasToDeactivateAndUnload.add(areaId);
            } else {
                areasToDeactivateOnly.add(areaId);
            }
        }
        try {
            if (!areasToDeactivateAndUnload.isEmpty()) {
                deactivateAndUnloadAreas(areasToDeactivateAndUnload);
            }

            if (!areasToDeactivateOnly.isEmpty()) {
                Set<UnloadedArea> unloadedAreas = areaManager.findUnloadedAreasByIds(areasToDeactivateOnly);
                unloadedAreas.forEach(ua -> deactivateArea(ua.getLoadedArea()));
            }
        } catch (Exception e) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Failed to deactivate areas: " + areaToDeactivateIds, e);
            throw e;
        }
    }


    /**
     * Targets areas that are loaded but not activated and hold no current players, for example
     * areas loaded only as links of another area.
     */
    private void unloadOrphanedLoadedAreas() {
        Set<UnloadedArea> orphanCandidates = new HashSet<>();
        for (Area area : areaManager.findAllLoadedAreas()
        ) {
            if (!area.isActivated()) {
                int youngPlayerCount = playerComputingService.countCurrentPlayers(area.getAreaId());
                if (youngPlayerCount == 0) {
                    areaManager.findUnloadedAreaByAreaId(area.getAreaId()).ifPresent(orphanCandidates::add);
                }
            }
        }
        if (orphanCandidates.isEmpty()) {
            return;
        }

        // isLoaded is checked again because unloading an earlier candidate's group can already
        // have cleared this one.
        for (UnloadedArea unloadedArea : orphanCandidates) {
            if (!unloadedArea.isLoaded()) {
                continue;
            }
            unloadAreaAndLinkedAreas(unloadedArea);
        }
    }


    /**
     * Each loaded area is deactivated before the group unload is attempted. Because the area is no
     * longer activated, it cannot keep its own group loaded. A linked area that is still
     * activated, force-active or occupied can still keep the whole group in memory.
     */
    public void deactivateAndUnloadAreas(Set<Integer> areaToDeactivateIds) {
        Set<UnloadedArea> unloadedAreas = areaManager.findUnloadedAreasByIds(areaToDeactivateIds);
        // An area that is not loaded (for example one unforced twice) has nothing to deactivate.
        unloadedAreas.removeIf(unloadedArea -> !unloadedArea.isLoaded());
        unloadedAreas.forEach(unloadedArea -> deactivateArea(unloadedArea.getLoadedArea()));
        unloadAreasAndLinkedAreas(unloadedAreas);
    }

    /**
     * @return A set of area ids of the activated areas that must be deactivated.
     */
    private Set<Integer> computeAreasToDeactivate() {
        // Mirrors computeAreasToActivate from the other side: it keeps loaded, activated areas
        // whose active current player count is zero. Force-active areas are filtered out by the
        // caller, not here.
        Set<Integer> areasToDeactivate = new HashSet<>();
        for (Area area : areaManager.findAllLoadedAreas()
        ) {
            if (area.isActivated()) {
                int youngPlayerCount = playerComputingService.countActiveCurrentPlayers(area.getAreaId());
                if (youngPlayerCount == 0) {
                    areasToDeactivate.add(area.getAreaId());
                }
            }
        }
        return areasToDeactivate;
    }

    /**
     * Loads all of the considered world's specified area data.
     *
     * @param world the world to load data for
     */
    public void loadAreasOfWorld(World world) {
        // A null world is only logged. Each area view is mapped on its own, so one bad row does
        // not stop the others; failed ids are collected for the summary log. A repository failure
        // is logged as severe and is not rethrown.
        Logger logger = JaltaNoPlugin.getInstance().getJaltaNoLogger();
        if (world == null) {
            logger.log(Level.SEVERE, "Specified world is null. You must specify a valid world to load its related data!");
            return;
        }
        long startTime = System.currentTimeMillis();
        logger.info("Loading areas data from database for the world {0}.", world.getName());
        try {
            List<UnloadedAreaEntityView> unloadedAreaEntityViews = AreaRepository.findUnloadedAreaEntityViews(world.getName());
            List<Integer> failedAreas = new ArrayList<>();

            for (UnloadedAreaEntityView entity : unloadedAreaEntityViews) {
                boolean success = loadAreaFromEntity(world, entity, logger);
                if (!success) {
                    failedAreas.add(entity.getId());
                }
            }

            long totalTime = System.currentTimeMillis() - startTime;
            if (failedAreas.isEmpty()) {
                logger.info("Successfully loaded all areas from database for world {0} in {1}ms. Total areas loaded: {2}.", world.getName(), totalTime, unloadedAreaEntityViews.size());
            } else {
                logger.warning("Partially loaded areas from database for world {0} in {1}ms. Failed to load {2} areas. Failed area IDs: {3}",
                        world.getName(), totalTime, failedAreas.size(), failedAreas.toString());
            }
        } catch (Exception ex) {
            long totalTime = System.currentTimeMillis() - startTime;
            logger.severe("Failed to load areas for world " + world.getName() + " after " + totalTime + "ms.", ex);
        }
    }

    /**
     * Returns true once the area is registered through AreaCreationService. An
     * AbstractLasersException is logged as a warning and also passed to TranslationUtils. Any
     * other exception is logged as severe with its cause. Both failure paths return false.
     */
    private static boolean loadAreaFromEntity(World world, UnloadedAreaEntityView entity, Logger logger) {
        try {
            UnloadedArea unloadedArea = UnloadedAreaMapper.toUnloadedArea(entity);
            AreaCreationService.getInstance().addUnloadedArea(unloadedArea);
            return true;
        } catch (AbstractLasersException ex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().warning("Failed to load area with id " + entity.getId() + " from world " + world.getName() + ".");
            TranslationUtils.sendExceptionMessage(ex);
        } catch (Exception e) {
            logger.severe("Failed to load area with id " + entity.getId() + " from world " + world.getName(), e);
        }
        return false;
    }

    /**
     * Unloads all of the specified world's loaded area data.
     *
     * @param world the world to unload data from
     */
    public void unloadAreasFromWorld(World world) {
        // Only AreaManager's per-world bookkeeping is dropped, keyed by world UID. No deactivation
        // is done here. The event carries the ids that AreaManager reports as unloaded.
        JaltaNoPlugin.getInstance().getJaltaNoLogger().info("Unloading areas data from database for the world {0}.", world.getName());
        Set<Integer> unloadedAreaIds = areaManager.unloadWorld(world.getUID());
        final WorldAreasUnloadedEvent event = new WorldAreasUnloadedEvent(unloadedAreaIds);
        Bukkit.getServer().getPluginManager().callEvent(event);
    }

    /**
     * Deactivates all loaded areas and removes leftover armor stands.
     */
    public void deactivateAndUnloadLoadedAreas() {
        // Despite the wider method name, the loaded Area objects stay attached; only deactivation
        // and armor-stand removal happen.
        deactivateAllLoadedAreas();
    }

    /**
     * Deactivates and resets all loaded areas, then removes leftover armor stands.
     */
    private void deactivateAllLoadedAreas() {
        // Every loaded area is deactivated whatever its player count or force-active state, and
        // each one is therefore also reset by AreaResetSequence.
        areaManager.findAllLoadedAreas().forEach(this::deactivateArea);
        removeAllArmorStandEntities();
    }

    /**
     * Deactivates the provided area and resets it.
     *
     * @param area the area to deactivate
     */
    private void deactivateArea(Area area) {
        // Scheduled actions are stopped before their pending database updates are flushed. The
        // reset runs before the event, so listeners see the area already reset.
        JaltaNoPlugin.getInstance().getJaltaNoLogger().finest("Area ({0}) deactivation for area", area.getAreaId());
        area.setActivated(false);
        area.stopScheduledActions();
        area.flushPendingScheduledActionDbUpdates();
        area.deactivateComponents();
        ComponentCounterUpdateService.getInstance().updateForDeactivation(area);
        AreaResetSequence.getInstance().reset(area);
        AreaDeactivatedEvent areaDeactivatedEvent = new AreaDeactivatedEvent(area);
        Bukkit.getPluginManager().callEvent(areaDeactivatedEvent);
    }

    /**
     * Removes all leftover armor stands entities from the areas' worlds
     */
    private void removeAllArmorStandEntities() {
        // Scans every entity of each world known to AreaManager. The flatMap keeps and casts only
        // armor stands, and only those whose custom name is exactly "jaltano-as" are removed.
        final Set<UUID> uuidsWorlds = areaManager.getAllUUIDWorld();
        final List<World> worldList = uuidsWorlds.stream().map(Bukkit::getWorld).toList();
        worldList.forEach(world -> world.getEntities().stream().flatMap(entity -> {
            if (entity instanceof final ArmorStand armorStand) {
                return Stream.of(armorStand);
            } else {
                return Stream.empty();
            }
        }).filter(as -> as.getCustomName() != null && as.getCustomName().equals("jaltano-as"))
                .forEach(Entity::remove));
    }

    /**
     * If the area is already loaded, loadAreasAndLinkedAreas skips it and the existing Area is
     * returned unchanged.
     */
    public Area loadUnloadedArea(UnloadedArea unloadedArea) {
        loadAreasAndLinkedAreas(Set.of(unloadedArea));
        return unloadedArea.getLoadedArea();
    }

    public void loadUnloadedArea(int unloadedAreaIdToLoad) {
        loadUnloadedAreas(Set.of(unloadedAreaIdToLoad));
    }

    public void loadUnloadedAreas(Set<Integer> areaIds) {
        Set<UnloadedArea> unloadedAreas = areaManager.findUnloadedAreasByIds(areaIds);
        loadAreasAndLinkedAreas(unloadedAreas);
    }

    /**
     * An empty input returns early, with no repository call and no sync loading.
     */
    private void loadAreasAndLinkedAreas(Set<UnloadedArea> unloadedAreasToLoad) {
        if (unloadedAreasToLoad.isEmpty()) {
            return;
        }
        Set<Integer> areasAndLinkedAreasToLoad = new HashSet<>();
        Map<Integer, UnloadedArea> unloadedAreaByAreaId = new HashMap<>();
        for (UnloadedArea unloadedArea : unloadedAreasToLoad) {
            // For each requested area, its own id is removed from its linked ids and the rest are
            // looked up. The area itself is then added back. Example: area 3 links {3, 4, 7} and
            // area 4 is already loaded, so only {3, 7} are queued. Only direct links are followed.
            Set<Integer> linkedAreaIdsToLoad = unloadedArea.getLinkedAreasIds()
                    .stream()
                    .filter(areaId -> !areaId.equals(unloadedArea.getAreaId()))
                    .collect(Collectors.toSet());
            Set<UnloadedArea> linkedUnloadedAreas = areaManager.findUnloadedAreasByIds(linkedAreaIdsToLoad);
            linkedUnloadedAreas.add(unloadedArea);
            for (UnloadedArea linkedUnloadedArea : linkedUnloadedAreas) {
                if (!linkedUnloadedArea.isLoaded()) {
                    areasAndLinkedAreasToLoad.add(linkedUnloadedArea.getAreaId());
                    unloadedAreaByAreaId.put(linkedUnloadedArea.getAreaId(), linkedUnloadedArea);
                }
            }
        }
        if (areasAndLinkedAreasToLoad.isEmpty()) {
            return;
        }
        // All missing areas are fetched in one query that includes their victory, stats,
        // components and scheduled actions. The id map then attaches each mapped Area to its own
        // UnloadedArea.
        List<AreaEntity> areaEntities = AreaRepository.findAllByAreaIdsWithVictoryAreaStatsComponentsAndScheduledActions(areasAndLinkedAreasToLoad);


        areaEntities.forEach(areaEntity -> {
            try {
                Area area = AreaMapper.toArea(areaEntity);
                UnloadedArea unloadedArea = unloadedAreaByAreaId.get(area.getAreaId());
                unloadedArea.setLoadedArea(area);
            } catch (
                    WorldUnavailableException | AreaCrossWorldsException | AreaTooSmallException | NoAreaFoundException e) {
                // A mapping failure aborts the remaining entities. Areas attached before the
                // failure stay loaded, and syncs are not loaded for this batch.
                throw new RuntimeException(e);
            }

        });

        // Syncs are loaded only after every Area in the batch has been attached.
        ComponentSyncService.getInstance().loadSyncsForAreas(areasAndLinkedAreasToLoad);
    }

    private void unloadAreasAndLinkedAreas(Set<UnloadedArea> loadedAreasToUnload) {
        for (UnloadedArea loadedArea : loadedAreasToUnload) {
            // An earlier group unload in this loop may already have unloaded this area as a
            // linked area.
            if (!loadedArea.isLoaded()) {
                continue;
            }
            unloadAreaAndLinkedAreas(loadedArea);
        }
    }

    private void unloadAreaAndLinkedAreas(UnloadedArea loadedAreaToUnloadIfPossible) {
        // mustStayLoaded checks the whole linked group. The area itself is tested only for being
        // force-active or having current players, not for activation, so callers deactivate first
        // or pass areas that are not activated. When it stays loaded, nothing changes and the
        // caller gets no signal.
        Set<UnloadedArea> directOrIndirectLinkedAreas = areaManager.findAllLinkedAreas(loadedAreaToUnloadIfPossible);
        Set<Integer> forceActiveIds = AreaForceActivateService.getInstance().getForceActiveAreasIds();
        boolean mustStayLoaded = forceActiveIds.contains(loadedAreaToUnloadIfPossible.getAreaId())
                || playerComputingService.countCurrentPlayers(loadedAreaToUnloadIfPossible.getAreaId()) > 0
                || directOrIndirectLinkedAreas.stream().anyMatch(linkedArea ->
                forceActiveIds.contains(linkedArea.getAreaId())
                        || (linkedArea.isLoaded() && linkedArea.getLoadedArea().isActivated())
                        || playerComputingService.countCurrentPlayers(linkedArea.getAreaId()) > 0
        );

        // Each linked area's loaded Area is read before being cleared. Linked areas that are not
        // loaded, such as indirect links never fetched by loadAreasAndLinkedAreas, are skipped.
        if (!mustStayLoaded) {
            for (UnloadedArea linkedLoadedArea : directOrIndirectLinkedAreas) {
                if (!linkedLoadedArea.isLoaded()) {
                    continue;
                }
                // Cleanup and sync unloading need the Area and its id, so both run before the
                // loaded Area is set to null.
                cleanupAreaSingletons(linkedLoadedArea.getLoadedArea());
                ComponentSyncService.getInstance().unloadSyncsForArea(linkedLoadedArea.getAreaId());
                linkedLoadedArea.setLoadedArea(null);
            }
            cleanupAreaSingletons(loadedAreaToUnloadIfPossible.getLoadedArea());
            ComponentSyncService.getInstance().unloadSyncsForArea(loadedAreaToUnloadIfPossible.getAreaId());
            loadedAreaToUnloadIfPossible.setLoadedArea(null);
        }
    }

    /**
     * Drops the area's entries from the component, player-computing and cube singletons, so a
     * later reload starts from empty state for this area id.
     */
    private void cleanupAreaSingletons(Area area) {
        AreaComponentManager.getInstance().removeAllByAreaId(area.getAreaId());
        playerComputingService.reset(area);
        CubeManager.getInstance().clearArea(area.getAreaId());
    }


    /**
     * Callable outside the update loop. It does not check force-active state or player counts, and
     * it does not unload.
     */
    public void deactivateLoadedArea(Area area) {
        deactivateArea(area);
    }

    /**
     * Also skips the player and load checks. The caller must pass an Area that is already attached
     * to its UnloadedArea.
     */
    public void activateLoadedArea(Area area) {
        activateArea(area);
    }

    public void linkAreas(int firstAreaId, int secondAreaId) {
        // Only the link data changes here. Loaded state is untouched, but later loads read
        // getLinkedAreasIds again and so include the new link.
        areaManager.linkAreas(firstAreaId, secondAreaId);
    }

    public void unlinkAreas(int firstAreaId, int secondAreaId) {
        areaManager.unlinkAreas(firstAreaId, secondAreaId);
    }
}
