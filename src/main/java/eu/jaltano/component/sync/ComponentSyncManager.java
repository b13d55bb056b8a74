/*
 * Keeps an in-memory index of component sync links, loaded area by area. Each sync is held once in
 * its area's list and once under each of its two component ids, so lookups by component need no
 * scan. Every add or remove must touch both maps to keep them in step. Whole areas are swapped
 * with `loadArea` and `unloadArea`, and single links with `addSync` and `removeSync`. All of this
 * state lives in one lazily created shared instance.
 */
package eu.jaltano.component.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentSyncManager {

    private static ComponentSyncManager INSTANCE;

    /**
     * Each sync appears in the lists of both of its component ids.
     */
    private final Map<Integer, List<ComponentSync>> syncsByComponentId = new HashMap<>();

    /**
     * `getSyncById` and `removeSync` search only these area lists.
     */
    private final Map<Integer, List<ComponentSync>> syncsByAreaId = new HashMap<>();

    private ComponentSyncManager() {
    }

    public static ComponentSyncManager getInstance() {
        if (INSTANCE == null) INSTANCE = new ComponentSyncManager();
        return INSTANCE;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not alter the area entry.
     */
    public void loadArea(int areaId, List<ComponentSync> syncs) {
        syncsByAreaId.put(areaId, new ArrayList<>(syncs));
        syncs.forEach(sync -> {
            register(sync.getComponentAId(), sync);
            register(sync.getComponentBId(), sync);
        });
    }

    /**
     * An area that was never loaded returns quietly. Otherwise each sync is removed by id from
     * both of its components' lists.
     */
    public void unloadArea(int areaId) {
        List<ComponentSync> syncs = syncsByAreaId.remove(areaId);
        if (syncs == null) return;
        syncs.forEach(sync -> {
            unregister(sync.getComponentAId(), sync.getId());
            unregister(sync.getComponentBId(), sync.getId());
        });
    }

    public void addSync(ComponentSync sync) {
        syncsByAreaId.computeIfAbsent(sync.getAreaId(), k -> new ArrayList<>()).add(sync);
        register(sync.getComponentAId(), sync);
        register(sync.getComponentBId(), sync);
    }

    /**
     * Stops at the first area holding the id. An unknown id changes nothing.
     */
    public void removeSync(int syncId) {
        for (List<ComponentSync> areaSyncs : syncsByAreaId.values()) {
            ComponentSync toRemove = areaSyncs.stream().filter(s -> s.getId() == syncId).findFirst().orElse(null);
            if (toRemove != null) {
                areaSyncs.remove(toRemove);
                unregister(toRemove.getComponentAId(), syncId);
                unregister(toRemove.getComponentBId(), syncId);
                return;
            }
        }
    }

    /**
     * Drops the component's own list first. Each of its syncs is then removed from the partner's
     * list and from its area list, so no index still refers to it.
     */
    public void removeAllSyncsForComponent(int componentId) {
        List<ComponentSync> syncs = syncsByComponentId.remove(componentId);
        if (syncs == null) return;
        syncs.forEach(sync -> {
            unregister(sync.getOtherComponentId(componentId), sync.getId());
            // Also drop the sync from its area's list
            List<ComponentSync> areaSyncs = syncsByAreaId.get(sync.getAreaId());
            if (areaSyncs != null) areaSyncs.removeIf(s -> s.getId() == sync.getId());
        });
    }

    public ComponentSync getSyncById(int syncId) {
        return syncsByAreaId.values().stream()
                .flatMap(Collection::stream)
                .filter(s -> s.getId() == syncId)
                .findFirst().orElse(null);
    }

    /**
     * Returns a read-only view, and an empty list rather than null for an unknown component.
     */
    public List<ComponentSync> getSyncsForComponent(int componentId) {
        return Collections.unmodifiableList(syncsByComponentId.getOrDefault(componentId, Collections.emptyList()));
    }

    public List<ComponentSync> getSyncsForArea(int areaId) {
        return Collections.unmodifiableList(syncsByAreaId.getOrDefault(areaId, Collections.emptyList()));
    }

    /**
     * Because every sync is registered under both ends, the argument order does not matter. For a
     * MIRROR sync with A=2 and B=5, the call (5, 2, MIRROR) finds it in component 5's list, and
     * its A end is 2, so the result is true.
     */
    public boolean existsSyncForPair(int componentAId, int componentBId, SyncType unitType) {
        return getSyncsForComponent(componentAId).stream()
                .anyMatch(s -> s.getSyncType() == unitType && (s.getComponentAId() == componentBId || s.getComponentBId() == componentBId));
    }

    private void register(int componentId, ComponentSync sync) {
        syncsByComponentId.computeIfAbsent(componentId, k -> new ArrayList<>()).add(sync);
    }

    /**
     * A list emptied here stays in the map as an empty entry.
     */
    private void unregister(int componentId, int syncId) {
        List<ComponentSync> list = syncsByComponentId.get(componentId);
        if (list != null) list.removeIf(s -> s.getId() == syncId);
    }
}
