package eu.jaltano.area.service.area;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.IArea;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.entity.AreaEntity;
import eu.jaltano.area.event.AreaCreatedEvent;
import eu.jaltano.area.event.AreaDeletedEvent;
import eu.jaltano.area.event.AreaResizedEvent;
import eu.jaltano.area.event.PlayerTryToResizeAreaEvent;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaOverlapException;
import eu.jaltano.area.exception.AreaResizeVetoedException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.ComponentOutsideAreaException;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.exception.WorldUnavailableException;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.mapper.AreaMapper;
import eu.jaltano.area.mapper.UnloadedAreaMapper;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.reset.AreaResetSequence;
import eu.jaltano.area.service.component.CacheUpdateService;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.service.ComponentSyncService;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * This class implements some logic to create, delete and resize areas
 *
 */
public class AreaCreationService {

    /**
     * Created lazily by the first getInstance call and then reused; the null check and assignment
     * have no locking.
     */
    private static AreaCreationService INSTANCE = null;

    private final AreaManager areaManager;

    private AreaCreationService() {
        this.areaManager = AreaManager.getInstance();
    }

    public static AreaCreationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaCreationService();
        }
        return INSTANCE;
    }

    /**
     * This method create a new area in database and add it to the area manager
     * If a player is specified, it will also display the area to the player.
     */
    public void createArea(@Nullable Player player, Location firstLocation, Location secondLocation) throws AreaOverlapException, AreaTooSmallException, AreaCrossWorldsException, WorldUnavailableException {
        Area area = new Area(firstLocation, secondLocation);
        // The overlap check runs before anything is persisted, so an overlapping area never gets a
        // database row, a sound or an event.
        Optional<UnloadedArea> oArea = getUnloadedOverlappingOtherAreas(area);
        if (oArea.isPresent()) {
            if (player != null) {
                // Shows the area that blocks creation to the player before the exception is
                // thrown.
                AreaManager.getInstance().show(player, oArea.get());
            }
            throw new AreaOverlapException(oArea.get());
        }
        // Only an area without an id is saved, announced with a sound and reported through
        // AreaCreatedEvent. The id from the repository is set first, so the display and event
        // listeners see it.
        if (area.getAreaId() == null) {
            AreaEntity entity = AreaMapper.toEntity(area);
            Integer areaId = AreaRepository.create(entity);
            area.setAreaId(areaId);
            if (player != null) {
                AreaManager.getInstance().show(player, area);
            }
            SoundLauncher.playSound(area.getAreaCenterLocation(), PlaySoundCause.CREATE_AREA);

            AreaCreatedEvent areaCreatedEvent = new AreaCreatedEvent(area, player);
            Bukkit.getServer().getPluginManager().callEvent(areaCreatedEvent);
        }

        // Registers the area as an unloaded area
        UnloadedArea unloadedArea = UnloadedAreaMapper.toUnloadedArea(area);
        // Linking the live area makes the unloaded wrapper count as loaded as soon as it is
        // registered.
        unloadedArea.setLoadedArea(area);
        areaManager.addUnloadedArea(unloadedArea);
    }

    /**
     * This method delete an existing area in database and remove it from the area manager
     */
    public void deleteArea(Player player, Location location) throws NoAreaFoundException {
        Optional<UnloadedArea> oUnloadedArea = areaManager.findUnloadedAreaByLocation(location);

        if (oUnloadedArea.isEmpty()) {
            throw new NoAreaFoundException();
        }

        UnloadedArea uArea = oUnloadedArea.get();

        // An unloaded area is loaded first, so its row and components are deleted from the
        // repository too (a race cleanup deletes areas nobody is in).
        AreaLifecycleService.getInstance().loadUnloadedArea(uArea);
        if (uArea.isLoaded()) {
            Area area = uArea.getLoadedArea();
            AreaResetSequence.getInstance().reset(area);

            AreaPlayerComputingService.getInstance().reset(area);

            // Deletes all components
            AreaComponentManager.getInstance().removeAllByAreaId(area.getAreaId());
            // This is the area's own component set, which is cleared below.
            Set<IComponent> components = area.getComponents();

            // Deletes all ComponentSync entities associated with this area
            ComponentSyncService.getInstance().deleteSyncsForArea(area.getAreaId());
            // Iterates over a copy because deleting components can change the set. The contains
            // check skips any component that an earlier deleteComponent call already removed.
            new ArrayList<>(components).forEach(component -> {
                if (components.contains(component)) {
                    component.deleteComponent();
                }
            });
            components.clear();
            Integer areaId = area.getAreaId();
            AreaRepository.removeWithVictoryAreas(areaId);
            SoundLauncher.playSound(uArea.getAreaCenterLocation(), PlaySoundCause.DELETE_AREA);
        }
        int deletedAreaId = uArea.getAreaId();
        // Removes the deleted id from every linked area, iterating over a copy. A linked id with
        // no registered area is skipped.
        for (int linkedAreaId : new HashSet<>(uArea.getLinkedAreasIds())) {
            areaManager.findUnloadedAreaByAreaId(linkedAreaId)
                    .ifPresent(linkedArea -> linkedArea.getLinkedAreasIds().remove(deletedAreaId));
        }
        uArea.getLinkedAreasIds().clear();
        areaManager.removeArea(uArea);
        // The live area is detached only after the unloaded area has left the manager.
        uArea.setLoadedArea(null);

        // Bukkit returns null for a world that is not loaded, in which case the event's corners
        // carry a null world.
        World world = Bukkit.getWorld(uArea.getWorldUUID());
        Location firstLocation = new Location(world, uArea.getMinX(), uArea.getMinY(), uArea.getMinZ());
        Location secondLocation = new Location(world, uArea.getMaxX(), uArea.getMaxY(), uArea.getMaxZ());

        // Fired last, after all in-memory state for the area has been removed.
        AreaDeletedEvent areaDeletedEvent = new AreaDeletedEvent(player, uArea.getAreaId(), firstLocation, secondLocation);
        Bukkit.getPluginManager().callEvent(areaDeletedEvent);
    }

    /**
     * Check if the given area overlap with another area
     *
     * @param area area to be checked
     * @return the unloaded area overlapping if found otherwise Optional.empty()
     */
    public Optional<UnloadedArea> getUnloadedOverlappingOtherAreas(IArea area) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().finest(
                "getUnloadedOverlappingOtherAreas called for area with rectangle: {0}",
                area.getRectangle());

        Optional<UnloadedArea> result = areaManager.getOverlappingOtherAreas(area);

        if (result.isPresent()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().finest(
                    "getUnloadedOverlappingOtherAreas: Found overlapping area ID={0}",
                    result.get().getAreaId());
        } else {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().finest(
                    "getUnloadedOverlappingOtherAreas: No overlapping area found");
        }

        return result;
    }

    /**
     * Check if the given area overlap with another area
     *
     * @param area area to be checked
     * @return the area overlapping if found otherwise Optional.empty()
     */
    public Optional<Area> getAndLoadOverlappingOtherAreas(IArea area) {
        Optional<UnloadedArea> oArea = areaManager.getOverlappingOtherAreas(area);
        // Loads the first overlapping area as a side effect; returns empty and loads nothing when
        // there is no overlap.
        return oArea.map(unloadedArea -> AreaLifecycleService.getInstance().loadUnloadedArea(unloadedArea));
    }

    /**
     * Check if the given area overlap with others
     *
     * @param area area to be checked
     * @return the loaded overlapping areas, empty if none
     */
    public List<Area> getAndLoadAllOverlappingOtherAreas(IArea area) {
        // Loads every overlapping area, not only the first one found.
        return areaManager.getAllOverlappingOtherAreas(area).stream().map(unloadedArea -> AreaLifecycleService.getInstance().loadUnloadedArea(unloadedArea)).toList();
    }

    /**
     * Register an unloaded area to AreaManager If another area overlap with given
     * area then an exception is thrown
     *
     * @param unloadedArea
     * @throws AreaOverlapException if another area overlap with given area
     */
    public void addUnloadedArea(UnloadedArea unloadedArea) throws AreaOverlapException {
        Optional<UnloadedArea> overlappingArea = getUnloadedOverlappingOtherAreas(unloadedArea);
        if (overlappingArea.isPresent()) {
            // The exception carries both the rejected area and the one it overlaps.
            throw new AreaOverlapException(unloadedArea, overlappingArea.get());
        }
        areaManager.addUnloadedArea(unloadedArea);
    }

    // -------------------- EDIT LOCATION --------------------
    /**
     * Validates a potential resize without applying it. All checks from
     * {@link #updateLocation} except the firing of PlayerTryToResizeAreaEvent.
     *
     * @param newMinCorn new minimum corner
     * @param newMaxCorn new maximum corner
     * @throws AreaTooSmallException if the new bounds are smaller than one block
     * on any axis
     * @throws NoAreaFoundException if the area is not found in the area manager
     * @throws AreaOverlapException if the new bounds overlap another area
     * @throws eu.jaltano.area.exception.ComponentOutsideAreaException if a
     * component does not fit in the new area
     */
    public void validateResize(Area area, Location newMinCorn, Location newMaxCorn)
            throws AreaTooSmallException, NoAreaFoundException, AreaOverlapException, ComponentOutsideAreaException {
        // Uses block coordinates, so fractions are dropped. For example, min x 10.9 and max x 11.2
        // give 11 - 10 = 1, which passes. The casts keep the subtraction in double, so int
        // overflow cannot occur. Swapped corners give a negative size and are rejected.
        double width = (double) newMaxCorn.getBlockX() - (double) newMinCorn.getBlockX();
        double height = (double) newMaxCorn.getBlockY() - (double) newMinCorn.getBlockY();
        double depth = (double) newMaxCorn.getBlockZ() - (double) newMinCorn.getBlockZ();
        if (width < 1 || height < 1 || depth < 1) {
            throw new AreaTooSmallException();
        }
        UnloadedArea unloadedArea = AreaQueryService.getInstance().findUnloadedAreaByAreaId(area.getAreaId());
        // Loading here guarantees that getLoadedArea below is not null.
        if (!unloadedArea.isLoaded()) {
            AreaLifecycleService.getInstance().loadUnloadedArea(unloadedArea);
        }
        Area tempAreaForOverlapCheck;
        try {
            // A cross-world pair becomes an unchecked IllegalStateException, so callers only
            // handle the declared checked exceptions.
            tempAreaForOverlapCheck = new Area(newMinCorn, newMaxCorn);
        } catch (AreaCrossWorldsException e) {
            throw new IllegalStateException("Unexpected cross-world exception during resize validation", e);
        }
        // The area's current bounds usually overlap its new ones, so it is filtered out by id and
        // only other areas can block the resize.
        Optional<UnloadedArea> areaOverlapping = this.areaManager.getAllOverlappingOtherAreas(tempAreaForOverlapCheck).stream()
                .filter(overlapping -> !Objects.equals(overlapping.getAreaId(), unloadedArea.getAreaId()))
                .findFirst();
        if (areaOverlapping.isPresent()) {
            throw new AreaOverlapException(area, areaOverlapping.get());
        }
        // Component containment is checked last and needs the loaded area.
        unloadedArea.getLoadedArea().validateLocation(newMinCorn, newMaxCorn);
    }

    /**
     * Main method to resize / reposition an existing area. Updates the entity,
     * UnloadedArea, live Area, and syncs caches.
     *
     * @param area the area to modify
     * @param newMinCorn new minimum corner
     * @param newMaxCorn new maximum corner
     * @throws AreaTooSmallException if the new bounds are smaller than one block
     * on any axis
     * @throws NoAreaFoundException if the area is not found in the area manager
     * @throws AreaOverlapException if the new bounds overlap another area
     * @throws eu.jaltano.area.exception.ComponentOutsideAreaException if a
     * component does not fit in the new area
     * @throws AreaResizeVetoedException if another plugin cancelled the resize
     * via PlayerTryToResizeAreaEvent
     */
    public void updateLocation(Area area, Location newMinCorn, Location newMaxCorn) throws AreaTooSmallException, NoAreaFoundException, AreaOverlapException, ComponentOutsideAreaException, AreaResizeVetoedException {
        // Validation runs before the veto event, so listeners are only asked about resizes that
        // would otherwise succeed.
        validateResize(area, newMinCorn, newMaxCorn);
        // Cloned so that setLocation below cannot alter the old corners that both events report.
        Location oldMinCorn = area.getAreaMinLocation().clone();
        Location oldMaxCorn = area.getAreaMaxLocation().clone();
        PlayerTryToResizeAreaEvent tryToResizeEvent = new PlayerTryToResizeAreaEvent(area, oldMinCorn, oldMaxCorn, newMinCorn, newMaxCorn);
        Bukkit.getPluginManager().callEvent(tryToResizeEvent);
        if (tryToResizeEvent.isCancelled()) {
            // Used when the cancelling listener gives no reason.
            String reason = tryToResizeEvent.getCancelReason() != null ? tryToResizeEvent.getCancelReason() : "another plugin refused it";
            throw new AreaResizeVetoedException(reason);
        }
        UnloadedArea unloadedArea = AreaQueryService.getInstance().findUnloadedAreaByAreaId(area.getAreaId());
        area.setLocation(newMinCorn, newMaxCorn);
        // The entity is mapped after setLocation, so the new bounds are what gets persisted.
        AreaEntity entity = AreaMapper.toEntity(area);
        AreaRepository.updateWithVictoryAreas(entity);
        // The unloaded area leaves the manager before its rectangle changes and is added back
        // afterwards. The manager therefore never holds it with a rectangle different from the one
        // it was added with.
        AreaManager.getInstance().removeArea(unloadedArea);
        unloadedArea.setRectangle(newMinCorn, newMaxCorn);
        this.areaManager.addUnloadedArea(unloadedArea);
        // Caches are reset only after every stored copy of the bounds has been updated.
        CacheUpdateService.getInstance().reset(area);
        Bukkit.getPluginManager().callEvent(new AreaResizedEvent(area, oldMinCorn, oldMaxCorn, newMinCorn, newMaxCorn));
    }

}
