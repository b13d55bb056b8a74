package eu.jaltano.multilevelrace.manager;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.PlacementSubtype;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.entity.RaceBuildEntity;
import eu.jaltano.multilevelrace.entity.RaceBuildExitTeleporterEntity;
import eu.jaltano.multilevelrace.entity.RaceBuildLevelEntity;
import eu.jaltano.multilevelrace.entity.RaceBuildPlacementEntity;
import eu.jaltano.multilevelrace.layout.Footprint;
import eu.jaltano.multilevelrace.mapper.RaceBuildLevelMapper;
import eu.jaltano.multilevelrace.mapper.RaceBuildMapper;
import eu.jaltano.multilevelrace.repository.RaceBuildExitTeleporterRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildLevelRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.scheduler.BukkitTask;

/**
 * In-memory registry of Race Builds and their per-build runtime state.
 *
 * <ol>
 *   <li>{@link #populateFromDatabase()} — reconstructs every Build, every
 *       Level, every per-Copy runtime footprint, every AREA reference and
 *       every exit teleporter from SQL.</li>
 *   <li>{@link #findByName(String)}, {@link #add(Build)} and
 *       {@link #remove(Build)} — name-based registry operations.</li>
 *   <li>{@link #getOrCreateRuntime(int)} and the reservation API — in-memory
 *       accessors.</li>
 * </ol>
 *
 * <p>The maps are plain {@link HashMap}s without synchronization.</p>
 */
public final class RaceManager {

    /** Singleton instance. */
    private static RaceManager instance;

    /** Builds indexed by their unique name (case-sensitive). */
    private final Map<String, Build> buildsByName = new HashMap<>();

    /** Per-Build runtime containers indexed by buildId. */
    private final Map<Integer, BuildRuntime> runtimeByBuildId = new HashMap<>();

    /** Currently active {@link Run} per Build. */
    private final Map<Integer, Run> activeRunByBuildId = new HashMap<>();

    /** Reserved groups per Build, indexed by copy. */
    private final Map<Integer, Map<Integer, RunGroup>> reservedGroupsByBuildId = new HashMap<>();

    /** Reverse lookup {@code playerUUID → group}. */
    private final Map<UUID, RunGroup> groupByPlayer = new HashMap<>();

    /**
     * Reverse lookup {@code areaId → RaceAreaRef}, indexed globally across
     * every Build.
     */
    private final Map<Integer, RaceAreaRef> areaIdToRef = new HashMap<>();

    /**
     * Forward lookup {@code (buildId, copyIndex, levelOrderIndex) → RaceAreaRef}.
     */
    private final Map<Integer, Map<Integer, Map<Integer, RaceAreaRef>>> areaRefByBuildCopyLevel = new HashMap<>();

    /**
     * Scheduled tasks keyed by Build id, stored so they can be cancelled
     * before they fire.
     */
    private final Map<Integer, BukkitTask> activeTasksByBuildId = new HashMap<>();

    /**
     * Lookup of an exit teleporter by its exact {@code (world, x, y, z)} block
     * coordinate.
     */
    private final Map<BlockLocationKey, ExitTeleporterRef> exitTeleportersByLocation = new HashMap<>();

    /**
     * Every exit teleporter registered for a Build, indexed by {@code buildId}.
     */
    private final Map<Integer, List<ExitTeleporterRef>> exitTeleportersByBuildId = new HashMap<>();

    /**
     * Private constructor — singleton.
     */
    private RaceManager() {
    }

    /**
     * @return the singleton instance
     */
    public static RaceManager getInstance() {
        if (instance == null) {
            instance = new RaceManager();
        }
        return instance;
    }

    /**
     * Clears every in-memory index and reconstructs every Build from SQL,
     * together with its levels, per-Copy runtimes, AREA references and exit
     * teleporters.
     */
    public void populateFromDatabase() {
        // Every index is cleared first, so active runs, reservations and player-to-group links do
        // not survive a reload.
        buildsByName.clear();
        runtimeByBuildId.clear();
        activeRunByBuildId.clear();
        reservedGroupsByBuildId.clear();
        groupByPlayer.clear();
        areaIdToRef.clear();
        areaRefByBuildCopyLevel.clear();
        exitTeleportersByLocation.clear();
        exitTeleportersByBuildId.clear();

        int buildCount = 0;
        int levelCount = 0;
        int copyRuntimeCount = 0;
        int areaRefCount = 0;
        int teleporterCount = 0;
        for (RaceBuildEntity entity : RaceBuildRepository.findAll()) {
            Build build = RaceBuildMapper.toBuild(entity);
            for (RaceBuildLevelEntity levelEntity : RaceBuildLevelRepository.findByBuildId(entity.getId())) {
                BuildLevel level = RaceBuildLevelMapper.toBuildLevel(levelEntity);
                build.getLevels().add(level);
                levelCount++;
            }
            // Builds are keyed by name, so two rows with the same name leave only the last one in
            // buildsByName while both keep their runtime and area entries.
            buildsByName.put(build.getName(), build);
            // Each loaded build starts with an empty reservation map, so registerGroup never has
            // to create one for it.
            reservedGroupsByBuildId.put(entity.getId(), new HashMap<>());

            BuildRuntime runtime = hydrateRuntime(entity.getId());
            runtimeByBuildId.put(entity.getId(), runtime);
            copyRuntimeCount += runtime.getCopyCount();

            areaRefCount += hydrateAreaRefs(entity.getId());
            teleporterCount += hydrateExitTeleporters(entity.getId());

            buildCount++;
        }

        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO,
                "RaceManager populated: {0} builds, {1} levels, {2} copy runtimes, {3} area refs, {4} exit teleporters.",
                buildCount,
                levelCount,
                copyRuntimeCount,
                areaRefCount,
                teleporterCount);
    }

    /**
     * Reads every {@code AREA} placement of a build and indexes it into
     * {@link #areaIdToRef} and {@link #areaRefByBuildCopyLevel}.
     *
     * @param buildId the Build identifier
     * @return the number of area references hydrated
     */
    private int hydrateAreaRefs(int buildId) {
        List<RaceBuildPlacementEntity> rows = RaceBuildPlacementRepository.findAreasByBuildId(buildId);
        // The level order index is the position of the row among the AREA rows of its copy.
        Map<Integer, Integer> nextLevelIndexByCopy = new HashMap<>();
        int registered = 0;
        for (RaceBuildPlacementEntity row : rows) {
            // Rows without a copy index or area id are skipped and do not consume a level index.
            if (row.getCopyIndex() == null || row.getAreaId() == null) {
                continue;
            }
            int copyIndex = row.getCopyIndex();
            // Level indices count per copy in row order: AREA rows for copies 0,0,1,0 get levels
            // 0,1,0,2. The result depends on the order the repository returns rows in.
            int levelOrderIndex = nextLevelIndexByCopy.getOrDefault(copyIndex, 0);
            nextLevelIndexByCopy.put(copyIndex, levelOrderIndex + 1);

            RaceAreaRef ref = new RaceAreaRef(
                    buildId,
                    copyIndex,
                    levelOrderIndex,
                    row.getAreaId(),
                    UUID.fromString(row.getWorld()),
                    Math.min(row.getX1(), row.getX2()),
                    Math.min(row.getY1(), row.getY2()),
                    Math.min(row.getZ1(), row.getZ2()));
            // A repeated area id overwrites the global lookup while the earlier build/copy/level
            // entry stays in the forward index.
            registerAreaRef(ref);
            registered++;
        }
        return registered;
    }

    /**
     * Reconstructs the {@link BuildRuntime} of a single Build by inspecting
     * the {@link PlacementSubtype#SAS_DOOR}, {@link PlacementSubtype#SAS_DETECTION_BOX}
     * and {@link PlacementSubtype#COPY_REGION} placements.
     *
     * @param buildId the Build identifier
     * @return the reconstituted {@link BuildRuntime}
     */
    private BuildRuntime hydrateRuntime(int buildId) {
        BuildRuntime runtime = new BuildRuntime(buildId);
        Map<Integer, Footprint> doors = collectByCopy(buildId, PlacementSubtype.SAS_DOOR);
        Map<Integer, Footprint> detection = collectByCopy(buildId, PlacementSubtype.SAS_DETECTION_BOX);
        Map<Integer, Footprint> regions = collectByCopy(buildId, PlacementSubtype.COPY_REGION);

        // Copies are driven by detection-box rows; a copy lacking a door or copy region is
        // dropped, while a missing detection box is never reached.
        for (Integer copyIndex : detection.keySet()) {
            Footprint door = doors.get(copyIndex);
            Footprint detect = detection.get(copyIndex);
            Footprint region = regions.get(copyIndex);
            if (door != null && region != null) {
                runtime.putCopy(new CopyRuntime(copyIndex, door, detect, region));
            }
        }
        return runtime;
    }

    /**
     * Indexes a single placement subtype by copy index.
     *
     * @param buildId the Build identifier
     * @param subtype the placement subtype to collect
     * @return {@code copyIndex → Footprint}, in row order
     */
    private Map<Integer, Footprint> collectByCopy(int buildId, PlacementSubtype subtype) {
        Map<Integer, Footprint> out = new LinkedHashMap<>();
        List<RaceBuildPlacementEntity> rows = RaceBuildPlacementRepository.findByBuildIdAndSubtype(buildId, subtype.name());
        for (RaceBuildPlacementEntity row : rows) {
            if (row.getCopyIndex() == null) {
                continue;
            }
            Footprint fp = Footprint.of(
                    UUID.fromString(row.getWorld()),
                    row.getX1(), row.getY1(), row.getZ1(),
                    row.getX2(), row.getY2(), row.getZ2());
            // When several rows share a copy index the last one wins.
            out.put(row.getCopyIndex(), fp);
        }
        return out;
    }

    /**
     * Finds a Build by its unique name.
     *
     * @param name the Build name
     * @return the {@link Build}, empty if unknown
     */
    public Optional<Build> findByName(String name) {
        return Optional.ofNullable(buildsByName.get(name));
    }

    /**
     * @return a fresh, mutable list of every registered Build
     */
    public List<Build> findAll() {
        // A new list, so callers may iterate it while builds are added or removed.
        return new ArrayList<>(buildsByName.values());
    }

    /**
     * @return an unmodifiable view of every registered Build
     */
    public Collection<Build> findAllUnmodifiable() {
        // Live view over the map; it changes as builds are added or removed.
        return Collections.unmodifiableCollection(buildsByName.values());
    }

    /**
     * Registers a Build in the in-memory map. Runtime and reservation
     * containers are created only when its {@code id} is set.
     *
     * @param build the Build to register
     */
    public void add(Build build) {
        // A Build with the same name replaces the previous entry without clearing the old build's
        // id-keyed state.
        buildsByName.put(build.getName(), build);
        if (build.getId() != null) {
            // computeIfAbsent keeps existing runtime and reservations for an id already present.
            runtimeByBuildId.computeIfAbsent(build.getId(), BuildRuntime::new);
            reservedGroupsByBuildId.computeIfAbsent(build.getId(), id -> new HashMap<>());
        }
    }

    /**
     * Removes a Build from the in-memory map and clears every reservation.
     *
     * @param build the Build to remove
     */
    public void remove(Build build) {
        buildsByName.remove(build.getName());
        // Without an id only the name entry exists, so there is nothing further to clean.
        if (build.getId() == null) {
            return;
        }
        runtimeByBuildId.remove(build.getId());
        activeRunByBuildId.remove(build.getId());
        Map<Integer, RunGroup> reserved = reservedGroupsByBuildId.remove(build.getId());
        if (reserved != null) {
            for (RunGroup g : reserved.values()) {
                for (UUID uuid : g.getMembers()) {
                    // Members are removed unconditionally here, even if the lookup now points to a
                    // group of another build.
                    groupByPlayer.remove(uuid);
                }
            }
        }
    }

    /**
     * Returns the runtime container of a Build, creating it on demand.
     *
     * @param buildId the Build identifier
     * @return the {@link BuildRuntime}
     */
    public BuildRuntime getOrCreateRuntime(int buildId) {
        return runtimeByBuildId.computeIfAbsent(buildId, BuildRuntime::new);
    }

    /**
     * Returns the runtime container of a Build, or {@code null} if not populated.
     *
     * @param buildId the Build identifier
     * @return the {@link BuildRuntime}, or {@code null}
     */
    public BuildRuntime getRuntime(int buildId) {
        return runtimeByBuildId.get(buildId);
    }

    /**
     * @param buildId the Build identifier
     * @return the active Run, empty if none
     */
    public Optional<Run> getActiveRun(int buildId) {
        return Optional.ofNullable(activeRunByBuildId.get(buildId));
    }

    /**
     * Stores the active Run of a Build.
     *
     * @param buildId the Build identifier
     * @param run     the active Run
     */
    public void setActiveRun(int buildId, Run run) {
        activeRunByBuildId.put(buildId, run);
    }

    /**
     * Clears the active Run of a Build.
     *
     * @param buildId the Build identifier
     */
    public void clearActiveRun(int buildId) {
        activeRunByBuildId.remove(buildId);
    }

    /**
     * @param buildId   the Build identifier
     * @param copyIndex the 0-based copy index
     * @return the {@link RunGroup} reserved on this copy, or {@code null}
     */
    public RunGroup getReservedGroup(int buildId, int copyIndex) {
        Map<Integer, RunGroup> reserved = reservedGroupsByBuildId.get(buildId);
        if (reserved == null) {
            return null;
        }
        return reserved.get(copyIndex);
    }

    /**
     * @param buildId the Build identifier
     * @return an unmodifiable view of currently reserved copy indices
     */
    public Set<Integer> getReservedCopyIndices(int buildId) {
        Map<Integer, RunGroup> reserved = reservedGroupsByBuildId.get(buildId);
        if (reserved == null || reserved.isEmpty()) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(reserved.keySet());
    }

    /**
     * @param buildId the Build identifier
     * @return an immutable copy of the reserved groups
     */
    public List<RunGroup> getReservedGroups(int buildId) {
        Map<Integer, RunGroup> reserved = reservedGroupsByBuildId.get(buildId);
        if (reserved == null || reserved.isEmpty()) {
            return Collections.emptyList();
        }
        return List.copyOf(reserved.values());
    }

    /**
     * Reserves a copy for the group and indexes every member in the
     * reverse-lookup map.
     *
     * @param buildId the Build identifier
     * @param group   the group to reserve
     */
    public void registerGroup(int buildId, RunGroup group) {
        // A group on an already reserved copy replaces the previous one without unmapping its
        // members.
        reservedGroupsByBuildId.computeIfAbsent(buildId, id -> new HashMap<>())
                .put(group.getCopyIndex(), group);
        for (UUID uuid : group.getMembers()) {
            // A player already in another group is remapped to this one.
            groupByPlayer.put(uuid, group);
        }
    }

    /**
     * Removes a previously registered reservation.
     *
     * @param buildId   the Build identifier
     * @param copyIndex the 0-based copy index
     */
    public void unregisterGroup(int buildId, int copyIndex) {
        Map<Integer, RunGroup> reserved = reservedGroupsByBuildId.get(buildId);
        if (reserved == null) {
            return;
        }
        RunGroup removed = reserved.remove(copyIndex);
        if (removed != null) {
            for (UUID uuid : removed.getMembers()) {
                // Identity check: a member who has since joined another group keeps that mapping.
                if (groupByPlayer.get(uuid) == removed) {
                    groupByPlayer.remove(uuid);
                }
            }
        }
    }

    /**
     * Clears every reservation of a Build, and its active Run.
     *
     * @param buildId the Build identifier
     */
    public void clearAllReservations(int buildId) {
        Map<Integer, RunGroup> reserved = reservedGroupsByBuildId.get(buildId);
        if (reserved != null) {
            for (RunGroup g : reserved.values()) {
                for (UUID uuid : g.getMembers()) {
                    // Same identity check as in unregisterGroup, so members reassigned elsewhere
                    // stay mapped.
                    if (groupByPlayer.get(uuid) == g) {
                        groupByPlayer.remove(uuid);
                    }
                }
            }
            // The reservation map is emptied but kept, so the build still reports zero reserved
            // copies rather than being unknown.
            reserved.clear();
        }
        activeRunByBuildId.remove(buildId);
    }

    /**
     * Reverse lookup of the {@link RunGroup} a player is in, if any.
     *
     * @param playerUuid the player UUID
     * @return the {@link RunGroup}, empty if not currently registered
     */
    public Optional<RunGroup> findGroupByPlayer(UUID playerUuid) {
        return Optional.ofNullable(groupByPlayer.get(playerUuid));
    }

    /**
     * Looks up an AREA marker by its area identifier.
     *
     * @param areaId the area id
     * @return the {@link RaceAreaRef}, empty if unknown
     */
    public Optional<RaceAreaRef> findAreaRef(int areaId) {
        return Optional.ofNullable(areaIdToRef.get(areaId));
    }

    /**
     * Looks up an AREA marker by its build / copy / level coordinates.
     *
     * @param buildId         Build identifier
     * @param copyIndex       0-based copy index
     * @param levelOrderIndex 0-based level (order) index
     * @return the {@link RaceAreaRef}, empty if unknown
     */
    public Optional<RaceAreaRef> findAreaRef(int buildId, int copyIndex, int levelOrderIndex) {
        Map<Integer, Map<Integer, RaceAreaRef>> byCopy = areaRefByBuildCopyLevel.get(buildId);
        if (byCopy == null) {
            return Optional.empty();
        }
        Map<Integer, RaceAreaRef> byLevel = byCopy.get(copyIndex);
        if (byLevel == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(byLevel.get(levelOrderIndex));
    }

    /**
     * Registers an AREA reference in both area indexes.
     *
     * @param ref the reference to register
     */
    public void registerAreaRef(RaceAreaRef ref) {
        areaIdToRef.put(ref.areaId(), ref);
        areaRefByBuildCopyLevel
                .computeIfAbsent(ref.buildId(), id -> new HashMap<>())
                .computeIfAbsent(ref.copyIndex(), idx -> new HashMap<>())
                .put(ref.levelOrderIndex(), ref);
    }

    /**
     * Reads every exit-teleporter row for a Build and indexes it into both
     * the location map and the per-build list. Called from
     * {@link #populateFromDatabase()} and {@link #refreshExitTeleporters(int)}.
     *
     * @param buildId the Build identifier
     * @return the number of teleporters hydrated
     */
    private int hydrateExitTeleporters(int buildId) {
        // Drop any pre-existing entries from this build to keep the operation idempotent.
        clearExitTeleportersInMemory(buildId);

        List<RaceBuildExitTeleporterEntity> rows = RaceBuildExitTeleporterRepository.findByBuildId(buildId);
        List<ExitTeleporterRef> refs = new ArrayList<>(rows.size());
        for (RaceBuildExitTeleporterEntity row : rows) {
            ExitTeleporterRef ref = new ExitTeleporterRef(
                    row.getBuildId(),
                    row.getLevelOrderIndex(),
                    row.getCopyIndex(),
                    UUID.fromString(row.getWorld()),
                    row.getX(),
                    row.getY(),
                    row.getZ());
            refs.add(ref);
            // Two teleporters on the same block leave only the later one in the location map,
            // though both stay in the build's list.
            exitTeleportersByLocation.put(new BlockLocationKey(ref.world(), ref.x(), ref.y(), ref.z()), ref);
        }
        // Builds with no teleporters get no list entry; getExitTeleporters returns an empty list
        // for them.
        if (!refs.isEmpty()) {
            exitTeleportersByBuildId.put(buildId, refs);
        }
        return refs.size();
    }

    /**
     * Drops and re-hydrates the in-memory exit-teleporter index for a Build.
     *
     * @param buildId the Build identifier
     */
    public void refreshExitTeleporters(int buildId) {
        hydrateExitTeleporters(buildId);
    }

    /**
     * Drops every in-memory exit-teleporter entry attached to a Build. Does
     * not touch the SQL table.
     *
     * @param buildId the Build identifier
     */
    public void clearExitTeleporters(int buildId) {
        clearExitTeleportersInMemory(buildId);
    }

    /**
     * Internal helper for {@link #clearExitTeleporters(int)} and the
     * pre-hydration step in {@link #hydrateExitTeleporters(int)}.
     */
    private void clearExitTeleportersInMemory(int buildId) {
        List<ExitTeleporterRef> removed = exitTeleportersByBuildId.remove(buildId);
        if (removed == null) {
            return;
        }
        for (ExitTeleporterRef ref : removed) {
            BlockLocationKey key = new BlockLocationKey(ref.world(), ref.x(), ref.y(), ref.z());
            ExitTeleporterRef current = exitTeleportersByLocation.get(key);
            // Only remove the location entry if it still belongs to this teleporter.
            if (current != null
                    && current.buildId() == ref.buildId()
                    && current.levelOrderIndex() == ref.levelOrderIndex()
                    && current.copyIndex() == ref.copyIndex()) {
                exitTeleportersByLocation.remove(key);
            }
        }
    }

    /**
     * Reverse lookup of an exit teleporter by its exact block position.
     *
     * @param world world identifier
     * @param x     block-aligned x
     * @param y     block-aligned y
     * @param z     block-aligned z
     * @return the matching {@link ExitTeleporterRef}, empty when no teleporter
     *         is registered at that exact location
     */
    public Optional<ExitTeleporterRef> findExitTeleporterAt(UUID world, int x, int y, int z) {
        return Optional.ofNullable(exitTeleportersByLocation.get(new BlockLocationKey(world, x, y, z)));
    }

    /**
     * Lookup of an exit teleporter by its {@code (buildId, levelOrderIndex,
     * copyIndex)} triple.
     *
     * @param buildId         Build identifier
     * @param levelOrderIndex level whose teleporter is being looked up
     * @param copyIndex       runtime copy slot
     * @return the first teleporter ref matching that triple, empty when
     *         nothing is registered for it
     */
    public Optional<ExitTeleporterRef> findExitTeleporter(int buildId, int levelOrderIndex, int copyIndex) {
        List<ExitTeleporterRef> refs = exitTeleportersByBuildId.get(buildId);
        if (refs == null) {
            return Optional.empty();
        }
        // Scanned in row order, so the first match wins if a level and copy pair appears twice.
        for (ExitTeleporterRef ref : refs) {
            if (ref.levelOrderIndex() == levelOrderIndex && ref.copyIndex() == copyIndex) {
                return Optional.of(ref);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns every exit teleporter registered for a Build.
     *
     * @param buildId the Build identifier
     * @return an unmodifiable list of {@link ExitTeleporterRef}, possibly empty
     */
    public List<ExitTeleporterRef> getExitTeleporters(int buildId) {
        List<ExitTeleporterRef> refs = exitTeleportersByBuildId.get(buildId);
        if (refs == null) {
            return Collections.emptyList();
        }
        // Read-only view of the stored list, which hydration replaces rather than mutates.
        return Collections.unmodifiableList(refs);
    }

    /**
     * Tracks a scheduled {@link BukkitTask} for a Build, replacing any
     * previously tracked one.
     *
     * @param buildId the Build identifier
     * @param task    the freshly scheduled task to track
     */
    public void registerActiveTask(int buildId, BukkitTask task) {
        // The previous task is replaced but not cancelled; call cancelActiveTask first if it must
        // stop.
        activeTasksByBuildId.put(buildId, task);
    }

    /**
     * Drops the task tracking for a Build, without cancelling it.
     *
     * @param buildId the Build identifier
     */
    public void unregisterActiveTask(int buildId) {
        activeTasksByBuildId.remove(buildId);
    }

    /**
     * Cancels the tracked {@link BukkitTask} of a Build (if any) and clears
     * its tracking entry.
     *
     * @param buildId the Build identifier
     * @return {@code true} when a task was tracked for the Build
     */
    public boolean cancelActiveTask(int buildId) {
        // The tracking entry is removed before cancelling, so it is gone even if cancel throws.
        BukkitTask task = activeTasksByBuildId.remove(buildId);
        if (task == null) {
            return false;
        }
        try {
            if (!task.isCancelled()) {
                task.cancel();
            }
        } catch (IllegalStateException ignored) {
            // Cancellation failures are ignored.
        }
        // True means a task was tracked, not that it was still pending or actually cancelled.
        return true;
    }

    /**
     * Drops every AREA reference of a Build from the in-memory indexes.
     *
     * @param buildId the Build identifier
     */
    public void clearAreaRefs(int buildId) {
        Map<Integer, Map<Integer, RaceAreaRef>> byCopy = areaRefByBuildCopyLevel.remove(buildId);
        if (byCopy == null) {
            return;
        }
        for (Map<Integer, RaceAreaRef> byLevel : byCopy.values()) {
            for (RaceAreaRef ref : byLevel.values()) {
                // The area id is removed without checking ownership, so an id reused by another
                // build loses its global lookup too.
                areaIdToRef.remove(ref.areaId());
            }
        }
    }
}
