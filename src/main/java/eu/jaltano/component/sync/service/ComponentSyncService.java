package eu.jaltano.component.sync.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.sync.ComponentSync;
import eu.jaltano.component.sync.ComponentSyncManager;
import eu.jaltano.component.sync.SyncPreset;
import eu.jaltano.component.sync.SyncType;
import eu.jaltano.component.sync.entity.ComponentSyncEntity;
import eu.jaltano.component.sync.event.ComponentSyncCreatedEvent;
import eu.jaltano.component.sync.event.ComponentSyncDeletedEvent;
import eu.jaltano.component.sync.exception.SyncAlreadyExistsException;
import eu.jaltano.component.sync.exception.SyncDifferentAreaException;
import eu.jaltano.component.sync.exception.SyncNoCompatibleTypesException;
import eu.jaltano.component.sync.exception.SyncSelfException;
import eu.jaltano.component.sync.mapper.ComponentSyncMapper;
import eu.jaltano.component.sync.repository.ComponentSyncRepository;
import eu.jaltano.player.LEPlayers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;

/**
 * Orchestration layer for inter-component synchronisation.
 *
 * <p>Validates component pairs at creation time, persists new syncs through
 * {@link ComponentSyncRepository}, delegates in-memory state to
 * {@link ComponentSyncManager}, and fires
 * {@link ComponentSyncCreatedEvent}/{@link ComponentSyncDeletedEvent} so
 * listeners can refresh UI state or react to changes.
 *
 * <p>Security is the caller's responsibility: the caller must verify
 * {@code edit permission} on the area before invoking mutating operations.
 *
 * @see ComponentSyncManager
 * @see ComponentSyncRepository
 */
public class ComponentSyncService {

    private static ComponentSyncService INSTANCE;

    /**
     * Singleton; getInstance is lazy and not synchronised.
     */
    private ComponentSyncService() {
    }

    public static ComponentSyncService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentSyncService();
        }

        return INSTANCE;
    }

    /**
     * Universal validation: checks that the two components are distinct and
     * belong to the same area.
     *
     * @param a first component
     * @param b second component
     * @throws SyncSelfException if both references point to the same component
     * @throws SyncDifferentAreaException if the two components are in different areas
     */
    public void validatePair(IComponent a, IComponent b) throws AbstractLasersException {
        // The pair is compared by component id, not by reference, so two objects with the same id
        // count as the same component.
        if (a.getComponentId() == b.getComponentId()) {
            throw new SyncSelfException();
        }
        if (!a.getArea().getAreaId().equals(b.getArea().getAreaId())) {
            throw new SyncDifferentAreaException();
        }
    }

    /**
     * Creates a single-unit synchronisation.
     *
     * <p>Validations performed in order:
     * <ol>
     *   <li>{@link SyncSelfException} if {@code componentA == componentB}</li>
     *   <li>{@link SyncDifferentAreaException} if the two components belong to
     *       different areas</li>
     * </ol>
     *
     * <p>Behaviours that do not raise an exception:
     * <ul>
     *   <li>If a sync of the same type already exists for this pair: returns
     *       {@code null} without inserting a duplicate (idempotent no-op).</li>
     *   <li>If the database insert fails: logs a SEVERE message and returns
     *       {@code null}.</li>
     * </ul>
     *
     * <p>On success, the sync is persisted via {@link ComponentSyncRepository#insert},
     * registered in {@link ComponentSyncManager}, and a
     * {@link ComponentSyncCreatedEvent} is fired.
     *
     * <p>Security is the caller's responsibility: the caller must verify
     * {@code edit permission} on the area before invoking this method.
     *
     * @param componentA the first component
     * @param componentB the second component
     * @param unitType the unit type to create
     * @return the {@link ComponentSync} that was created, or {@code null} if a
     *         sync of the same type already exists between the two components
     *         or the insert failed
     * @throws SyncSelfException if both components are the same
     * @throws SyncDifferentAreaException if the two components belong to
     *                                    different areas
     */
    @Nullable
    public ComponentSync createUnitSync(IComponent componentA, IComponent componentB, SyncType unitType)
            throws AbstractLasersException {
        if (componentA.getComponentId() == componentB.getComponentId()) {
            throw new SyncSelfException();
        }
        if (!componentA.getArea().getAreaId().equals(componentB.getArea().getAreaId())) {
            throw new SyncDifferentAreaException();
        }
        // The duplicate check relies only on the in-memory manager, so syncs of an area that is
        // not loaded there are not detected.
        if (ComponentSyncManager.getInstance().existsSyncForPair(componentA.getComponentId(), componentB.getComponentId(), unitType)) {
            return null;
        }

        ComponentSyncEntity entity = new ComponentSyncEntity();
        entity.setAreaId(componentA.getArea().getAreaId());
        entity.setComponentAId(componentA.getComponentId());
        entity.setComponentBId(componentB.getComponentId());
        entity.setSyncType(unitType.name());

        int generatedId = ComponentSyncRepository.insert(entity);
        // Zero is also treated as a failure, because generated ids start above zero.
        if (generatedId <= 0) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                    Level.SEVERE,
                    "createUnitSync: DB insert failed for component {0} ↔ {1} [{2}]",
                    componentA.getComponentId(), componentB.getComponentId(), unitType
            );
            return null;
        }

        // The id is set before mapping so the in-memory sync carries the database key that
        // deleteSync later uses.
        entity.setId(generatedId);
        ComponentSync sync = ComponentSyncMapper.fromEntity(entity);
        // The manager is only updated after a successful insert, which keeps memory from holding
        // syncs that have no row.
        ComponentSyncManager.getInstance().addSync(sync);
        LEPlayers.getInstance().onComponentUpdated(componentA);
        LEPlayers.getInstance().onComponentUpdated(componentB);
        Bukkit.getPluginManager().callEvent(new ComponentSyncCreatedEvent(sync, componentA, componentB));
        return sync;
    }

    /**
     * Creates all unit syncs contained in a preset.
     *
     * <p>Validations performed in order (first exception thrown):
     * <ol>
     *   <li>{@link SyncSelfException} if {@code componentA == componentB}</li>
     *   <li>{@link SyncDifferentAreaException} if the two components belong to
     *       different areas</li>
     *   <li>{@link SyncNoCompatibleTypesException} if at least one unit of the
     *       preset has no compatible counterpart on both components</li>
     *   <li>{@link SyncAlreadyExistsException} if all units of the preset are
     *       already present. If at least one unit is missing, only the missing
     *       ones are created.</li>
     * </ol>
     *
     * <p>On success, delegates each unit to {@link #createUnitSync} and
     * returns the list of newly created {@link ComponentSync}s.
     *
     * @param componentA the first component
     * @param componentB the second component
     * @param preset the preset to apply
     * @return a list of the {@link ComponentSync}s actually created
     * @throws SyncSelfException if both components are the same
     * @throws SyncDifferentAreaException if the two components belong to
     *                                    different areas
     * @throws SyncNoCompatibleTypesException if the pair is not compatible with
     *                                        at least one unit of the preset
     * @throws SyncAlreadyExistsException if all components of the preset are
     *                                    already present for this pair
     */
    public List<ComponentSync> createSyncsFromPreset(IComponent componentA, IComponent componentB, SyncPreset preset)
            throws AbstractLasersException {
        if (componentA.getComponentId() == componentB.getComponentId()) {
            throw new SyncSelfException();
        }
        if (!componentA.getArea().getAreaId().equals(componentB.getArea().getAreaId())) {
            throw new SyncDifferentAreaException();
        }

        List<SyncType> compatibleUnits = getCompatibleUnitTypes(componentA, componentB);
        // This check runs before the existence check, so an incompatible preset is reported as
        // incompatible even when its units already exist.
        if (!compatibleUnits.containsAll(preset.getUnitTypes())) {
            throw new SyncNoCompatibleTypesException();
        }

        boolean allExist = preset.getUnitTypes().stream()
                .allMatch(unit -> ComponentSyncManager.getInstance()
                        .existsSyncForPair(componentA.getComponentId(), componentB.getComponentId(), unit));
        if (allExist) {
            throw new SyncAlreadyExistsException();
        }

        List<ComponentSync> created = new ArrayList<>();
        // Units that already exist come back as null from createUnitSync and are left out, so the
        // list holds only new syncs. An insert failure partway through leaves the earlier units
        // created.
        for (SyncType unitType : preset.getUnitTypes()) {
            ComponentSync sync = createUnitSync(componentA, componentB, unitType);
            if (sync != null) {
                created.add(sync);
            }
        }

        return created;
    }

    /**
     * Deletes a single synchronisation by its database id.
     *
     * <p>If no sync with the given id exists in the manager, a SEVERE message
     * is logged and nothing is deleted.
     *
     * <p>On success, the sync is removed from {@link ComponentSyncRepository} and
     * {@link ComponentSyncManager}, players around the two involved components
     * are notified via {@link LEPlayers#onComponentUpdated}, and a
     * {@link ComponentSyncDeletedEvent} is fired.
     *
     * <p>Security is the caller's responsibility: the caller must verify
     * {@code edit permission} on the area before invoking this method.
     *
     * @param syncId database id of the sync to delete
     */
    public void deleteSync(int syncId) {
        // The manager is the source of truth for lookup, so a row present only in the database
        // cannot be deleted through this method.
        ComponentSync sync = ComponentSyncManager.getInstance().getSyncById(syncId);
        if (sync == null) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                    Level.SEVERE,
                    "deleteSync: sync id={0} not found in manager — possible data inconsistency",
                    syncId
            );
            return;
        }

        // The sync is deleted from the database before memory, and the event fires last, after
        // both stores have changed.
        ComponentSyncRepository.deleteById(syncId);
        ComponentSyncManager.getInstance().removeSync(syncId);
        notifyComponentsUpdated(sync);
        Bukkit.getPluginManager().callEvent(new ComponentSyncDeletedEvent(sync));
    }

    /**
     * Deletes all syncs that reference {@code component} (as A or B) — both DB
     * and manager, with no event fired and no player notification. Use
     * {@link #deleteSync(int)} when the event and player refresh are needed.
     *
     * @param component the component whose syncs should be removed
     */
    public void deleteSyncsForComponent(IComponent component) {
        // The database is cleared first, then the in-memory index. No event fires, which suits
        // component removal.
        ComponentSyncRepository.deleteByComponentId(component.getComponentId());
        ComponentSyncManager.getInstance().removeAllSyncsForComponent(component.getComponentId());
    }

    /**
     * Bulk delete of all syncs of an area (DB + manager).
     *
     * @param areaId id of the area
     */
    public void deleteSyncsForArea(int areaId) {
        // unloadArea drops this area's in-memory syncs after the database rows are gone.
        ComponentSyncRepository.deleteByAreaId(areaId);
        ComponentSyncManager.getInstance().unloadArea(areaId);
    }

    /**
     * Loads syncs from the DB for multiple areas and hands them to the manager.
     *
     * @param areaIds ids of the areas to load
     */
    public void loadSyncsForAreas(Set<Integer> areaIds) {
        // A null argument would throw here, unlike findByAreaIds, which accepts null.
        if (areaIds.isEmpty()) {
            return;
        }
        Map<Integer, List<ComponentSyncEntity>> entitiesByAreaId = ComponentSyncRepository.findByAreaIds(areaIds);
        // Areas with no rows are absent from the map, so loadArea is never called for them and any
        // earlier manager state for those areas is kept.
        entitiesByAreaId.forEach((areaId, entities) -> {
            List<ComponentSync> syncs = entities.stream()
                    .map(ComponentSyncMapper::fromEntity)
                    .collect(Collectors.toList());
            ComponentSyncManager.getInstance().loadArea(areaId, syncs);
        });
    }

    /**
     * Loads the syncs for a single area.
     *
     * @param areaId id of the area
     */
    public void loadSyncsForArea(int areaId) {
        loadSyncsForAreas(Set.of(areaId));
    }

    /**
     * Unloads the area from the manager's index. DB rows are left untouched.
     *
     * @param areaId id of the area
     */
    public void unloadSyncsForArea(int areaId) {
        ComponentSyncManager.getInstance().unloadArea(areaId);
    }

    /**
     * Returns all sync links that reference {@code component} as A or B.
     *
     * @param component the component to query
     * @return list of syncs
     */
    public List<ComponentSync> getSyncsForComponent(IComponent component) {
        return ComponentSyncManager.getInstance().getSyncsForComponent(component.getComponentId());
    }

    /**
     * Returns {@code true} if at least one {@link SyncType} is available for the
     * component, according to its capabilities.
     *
     * @param c the component to evaluate
     * @return {@code true} if the component supports at least one sync type
     */
    public boolean isSyncable(IComponent c) {
        // This must stay in step with getCompatibleUnitTypes. A component type added there without
        // a match here could never be offered a sync.
        return c instanceof IRotatableComponent
                || c instanceof IMirrorContainer
                || c instanceof GravitationalSphere;
    }

    /**
     * Returns the list of unit types compatible between two components. Derived
     * from the capabilities of the two components: two rotatables → both
     * rotations; two mirror containers → mirror; two gravity spheres → size.
     *
     * @param a first component
     * @param b second component
     * @return list of compatible unit types (possibly empty)
     */
    public List<SyncType> getCompatibleUnitTypes(IComponent a, IComponent b) {
        List<SyncType> result = new ArrayList<>();
        // The checks are independent, so one pair can qualify for several groups at once. For
        // example, two components that both rotate and hold mirrors get three types.
        boolean bothRotatable = (a instanceof IRotatableComponent) && (b instanceof IRotatableComponent);
        boolean bothMirror = (a instanceof IMirrorContainer) && (b instanceof IMirrorContainer);
        boolean bothGravSphere = (a instanceof GravitationalSphere) && (b instanceof GravitationalSphere);
        if (bothRotatable) {
            result.add(SyncType.ROTATION_HORIZONTAL);
            result.add(SyncType.ROTATION_VERTICAL);
        }
        if (bothMirror) {
            result.add(SyncType.MIRROR);
        }
        if (bothGravSphere) {
            result.add(SyncType.SIZE);
        }

        return result;
    }

    /**
     * Returns the list of presets compatible between two components that do not
     * yet have all units linked.
     *
     * @param a first component
     * @param b second component
     * @return list of applicable presets
     */
    public List<SyncPreset> getAvailablePresets(IComponent a, IComponent b) {
        List<SyncType> compatibleUnits = getCompatibleUnitTypes(a, b);
        int aId = a.getComponentId();
        int bId = b.getComponentId();
        ComponentSyncManager manager = ComponentSyncManager.getInstance();

        // A preset is listed only if all its units are compatible and at least one unit is not yet
        // linked. That matches the conditions under which createSyncsFromPreset does not throw.
        return Arrays.stream(SyncPreset.values())
                .filter(preset -> compatibleUnits.containsAll(preset.getUnitTypes()))
                .filter(preset -> !preset.getUnitTypes().stream()
                .allMatch(unit -> manager.existsSyncForPair(aId, bId, unit)))
                .collect(Collectors.toList());
    }

    /**
     * Collects the syncs of the given type that A and B each have with other
     * components, excluding the sync between A and B themselves.
     *
     * @param componentA first component
     * @param componentB second component
     * @param unitType unit type to look for
     * @return map {otherComponentId → ComponentSync} of the related syncs
     */
    public Map<Integer, ComponentSync> findRelatedSyncsForPropagation(IComponent componentA,
            IComponent componentB, SyncType unitType) {
        Map<Integer, ComponentSync> related = new HashMap<>();
        int aId = componentA.getComponentId();
        int bId = componentB.getComponentId();
        ComponentSyncManager.getInstance()
                .getSyncsForComponent(aId)
                .stream()
                .filter(s -> s.getSyncType() == unitType)
                .forEach(s -> {
                    int otherId = s.getOtherComponentId(aId);
                    // The direct A–B sync is excluded. If A and B share a third partner, B's sync
                    // overwrites A's under that partner's id, so each other id maps to exactly one
                    // sync.
                    if (otherId != bId) {
                        related.put(otherId, s);
                    }
                });
        ComponentSyncManager.getInstance()
                .getSyncsForComponent(bId)
                .stream()
                .filter(s -> s.getSyncType() == unitType)
                .forEach(s -> {
                    int otherId = s.getOtherComponentId(bId);
                    if (otherId != aId) {
                        related.put(otherId, s);
                    }
                });

        return related;
    }

    /**
     * Notifies the players around the two involved components that the sync
     * state has changed. Does nothing if the area is not loaded.
     *
     * @param sync the sync just deleted
     */
    private void notifyComponentsUpdated(ComponentSync sync) {
        Optional<UnloadedArea> areaOpt = AreaManager.getInstance().findUnloadedAreaByAreaId(sync.getAreaId());
        // The lookup goes through the area manager because the sync stores only an area id. An
        // unloaded area has no live components to refresh.
        if (areaOpt.isEmpty() || !areaOpt.get().isLoaded()) {
            return;
        }

        Area area = areaOpt.get().getLoadedArea();

        IComponent compA = area.getComponent(sync.getComponentAId());
        IComponent compB = area.getComponent(sync.getComponentBId());

        // Either component may already be gone from the area, for example if it was removed before
        // its syncs were deleted.
        if (compA != null) {
            LEPlayers.getInstance().onComponentUpdated(compA);
        }
        if (compB != null) {
            LEPlayers.getInstance().onComponentUpdated(compB);
        }
    }
}
