package eu.jaltano.multilevelrace.visualization;

import eu.jaltano.multilevelrace.manager.ExitTeleporterRef;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.World;

/**
 * In-memory index of the display entities spawned for exit-teleporter visualization.
 * The registry is the list of root UUIDs that the display service and the
 * rotation task operate on.
 *
 * <p>Also keyed by the exit-teleporter triple
 * {@code (buildId, fromLevelOrderIndex, copyIndex)} so the root UUID for an
 * {@link eu.jaltano.multilevelrace.manager.ExitTeleporterRef} can be
 * looked up directly.
 *
 * <p>This registry holds no Bukkit entity reference itself: callers resolve
 * entities on demand from UUIDs so a despawned-but-not-yet-cleaned-up
 * entry is harmless and self-healing.
 */
public final class ExitTeleporterDisplayRegistry {

    private static ExitTeleporterDisplayRegistry INSTANCE;

    /** (buildId, fromLevelOrderIndex, copyIndex) */
    public record TeleporterKey(int buildId, int levelOrderIndex, int copyIndex) { }

    /**
     * byUuid is the authoritative set of roots; the other maps are indexed by the same root UUIDs
     * and are kept in step by register() and unregister().
     */
    private final Map<UUID, ExitTeleporterRef> byUuid = new HashMap<>();

    /**
     * One root per key; registering a new root for an existing key overwrites the mapping, leaving
     * the old root reachable only through byUuid.
     */
    private final Map<TeleporterKey, UUID> byKey = new HashMap<>();

    private final Map<UUID, Float> currentYawByUuid = new HashMap<>();

    private final Map<UUID, List<UUID>> childrenByRootUuid = new HashMap<>();

    private ExitTeleporterDisplayRegistry() {
        // No-op.
    }

    public static ExitTeleporterDisplayRegistry getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExitTeleporterDisplayRegistry();
        }
        return INSTANCE;
    }

    /**
     * Registers a freshly spawned exit-teleporter root display entity.
     *
     * @param ref the exit-teleporter descriptor (world + coords + build/level/copy)
     * @param rootUuid UUID of the root ItemDisplay entity
     * @param childrenUuids UUIDs of the passenger BlockDisplay children
     */
    public void register(ExitTeleporterRef ref, UUID rootUuid, List<UUID> childrenUuids) {
        byUuid.put(rootUuid, ref);
        byKey.put(keyOf(ref), rootUuid);
        // Every root starts at yaw 0 regardless of its spawned orientation.
        currentYawByUuid.put(rootUuid, 0f);
        // Copied so later changes to the caller's list do not alter the stored children.
        childrenByRootUuid.put(rootUuid, List.copyOf(childrenUuids));
    }

    /**
     * Removes a root from the registry.
     *
     * @param rootUuid UUID of the root ItemDisplay entity to forget
     */
    public void unregister(UUID rootUuid) {
        ExitTeleporterRef ref = byUuid.remove(rootUuid);
        currentYawByUuid.remove(rootUuid);
        childrenByRootUuid.remove(rootUuid);
        if (ref != null) {
            // The key is removed only if it still points at this root, so unregistering an
            // overwritten old root cannot drop the newer root's mapping.
            UUID mapped = byKey.get(keyOf(ref));
            if (rootUuid.equals(mapped)) {
                byKey.remove(keyOf(ref));
            }
        }
    }

    /**
     * @param rootUuid UUID of the root ItemDisplay entity
     * @return all UUIDs of the root's passenger children, or an empty list if unknown
     */
    public List<UUID> getChildren(UUID rootUuid) {
        return childrenByRootUuid.getOrDefault(rootUuid, List.of());
    }

    /**
     * @param buildId the build id
     * @param levelOrderIndex the level order index of the teleporter
     * @param copyIndex the copy index
     * @return the root UUID of the matching display entity, or null when unknown
     */
    public UUID findUuid(int buildId, int levelOrderIndex, int copyIndex) {
        return byKey.get(new TeleporterKey(buildId, levelOrderIndex, copyIndex));
    }

    /**
     * @param rootUuid UUID of the root ItemDisplay entity
     * @return the exit-teleporter descriptor for that root, or null when unknown
     */
    public ExitTeleporterRef findRef(UUID rootUuid) {
        return byUuid.get(rootUuid);
    }

    /**
     * @return a snapshot of all (rootUuid, exit-teleporter descriptor) pairs
     */
    public List<Map.Entry<UUID, ExitTeleporterRef>> snapshot() {
        // A copy, so callers can unregister or despawn while iterating.
        return List.copyOf(byUuid.entrySet());
    }

    /**
     * Returns the current yaw (degrees) tracked for the given root.
     *
     * @param rootUuid UUID of the root ItemDisplay entity
     * @return the tracked yaw angle, or {@code 0f} when unknown
     */
    public float getCurrentYaw(UUID rootUuid) {
        Float yaw = currentYawByUuid.get(rootUuid);
        return yaw == null ? 0f : yaw;
    }

    /**
     * Updates the tracked yaw for the given root (called by the rotation task); ignored for unknown roots.
     *
     * @param rootUuid UUID of the root ItemDisplay entity
     * @param yaw the new yaw angle in degrees
     */
    public void setCurrentYaw(UUID rootUuid, float yaw) {
        // Prevents a late rotation write from re-creating yaw for a root already unregistered.
        if (byUuid.containsKey(rootUuid)) {
            currentYawByUuid.put(rootUuid, yaw);
        }
    }

    /**
     * Returns the set of UUIDs of roots whose teleporter sits in {@code world},
     * together with their children.
     *
     * @param world the world to filter on (may be null)
     * @return the set of matching root UUIDs (including their passengers)
     */
    public Set<UUID> collectForWorld(World world) {
        if (world == null) {
            return Collections.emptySet();
        }
        UUID worldUuid = world.getUID();
        Set<UUID> out = new HashSet<>();
        for (Map.Entry<UUID, ExitTeleporterRef> e : byUuid.entrySet()) {
            // Children are included by their root's world; children are not checked separately.
            if (worldUuid.equals(e.getValue().world())) {
                out.add(e.getKey());
                out.addAll(childrenByRootUuid.getOrDefault(e.getKey(), List.of()));
            }
        }
        return out;
    }

    /**
     * Drops every entry.
     */
    public void clear() {
        byUuid.clear();
        byKey.clear();
        currentYawByUuid.clear();
        childrenByRootUuid.clear();
    }

    private static TeleporterKey keyOf(ExitTeleporterRef ref) {
        return new TeleporterKey(ref.buildId(), ref.levelOrderIndex(), ref.copyIndex());
    }
}
