package eu.jaltano.component.emancipationgrid.service;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.component.AComponent;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Per-tick detection of player and cube crossings of activated Emancipation Grid volumes in an Area. Plugin-driven
 * player teleports are reported through {@link #onPlayerTeleport(int, UUID, Location)}.
 *
 * Tick algorithm: for each (grid, player/cube) pair, apply the effect when the entity was not inside the grid AABB at
 * the previous tick but is inside now OR the move segment from the previous position to the current one crosses the
 * AABB.
 *
 * All containment snapshots and positions are in-memory only; {@link #reset(Area)} drops all per-area state.
 */
public final class EmancipationGridDetectionService {

    /**
     * Created lazily on the first getInstance call and shared by every area; all per-area state
     * below lives in this one object.
     */
    private static EmancipationGridDetectionService instance = null;

    /**
     * Per-grid containment state from the previous tick.
     */
    private static final class GridContainment {

        /**
         * Keyed by player UUID. Membership means the player's location was inside this grid's AABB
         * at the end of the last tick this grid was active.
         */
        final Set<UUID> playersInsideLastTick = new HashSet<>();
        /**
         * Keyed by cube id, with the same meaning as playersInsideLastTick.
         */
        final Set<Integer> cubesInsideLastTick = new HashSet<>();
    }

    /**
     * For each area: for each grid: last-tick containment snapshot.
     */
    private final Map<Integer, Map<Integer, GridContainment>> stateByGridByArea = new HashMap<>();

    /**
     * For each area: last-tick player position (used for the segment-cross test on the next tick).
     */
    private final Map<Integer, Map<UUID, Vector>> lastPlayerPositionsByArea = new HashMap<>();

    /**
     * For each area: last-tick cube position.
     */
    private final Map<Integer, Map<Integer, Vector>> lastCubePositionsByArea = new HashMap<>();

    private EmancipationGridDetectionService() {
    }

    public static EmancipationGridDetectionService getInstance() {
        if (instance == null) {
            instance = new EmancipationGridDetectionService();
        }
        return instance;
    }

    /**
     * Called once per tick for this {@code area}. Current positions of players and cubes are read once per tick, then
     * every activated grid is tested against every player and cube.
     */
    public void tick(Area area) {
        // An inactive area returns without clearing anything, so its snapshots stay stored until
        // reset or until its next active tick.
        if (area == null || !area.isActivated()) {
            return;
        }

        final int areaId = area.getAreaId();
        final Map<Integer, GridContainment> stateByGrid
                = stateByGridByArea.computeIfAbsent(areaId, k -> new HashMap<>());
        final Map<UUID, Vector> lastPlayerPos
                = lastPlayerPositionsByArea.computeIfAbsent(areaId, k -> new HashMap<>());
        final Map<Integer, Vector> lastCubePos
                = lastCubePositionsByArea.computeIfAbsent(areaId, k -> new HashMap<>());

        final Set<EmancipationGrid> activeGrids = area.getComponents().stream()
                .filter(c -> c instanceof EmancipationGrid)
                .map(c -> (EmancipationGrid) c)
                .filter(EmancipationGrid::isActivated)
                .collect(Collectors.toCollection(HashSet::new));

        // Once cleared, the next tick with an active grid has no previous positions. Only current
        // containment can trigger on that tick, because there is no segment to test.
        if (activeGrids.isEmpty()) {
            // Zero activated grids: clear state (there is no carryover from the disabled set) and skip
            // the per-entity walk.
            stateByGrid.clear();
            lastPlayerPos.clear();
            lastCubePos.clear();
            return;
        }

        // Players and cubes are read once here, so every grid below sees the same entity list.
        final Set<Player> players = AreaPlayerComputingService.getInstance().getActivePlayers(areaId);
        final Collection<Cube> cubes = CubeManager.getInstance().getCubesInArea(areaId);

        // Snapshot the current tick's entity positions; promoted to last-tick at the end of this
        // method (so the segment-cross test below compares the SAME tick window across grids and
        // entities).
        final Map<UUID, Vector> currPlayerPos = new HashMap<>();
        for (Player player : players) {
            // Offline players get no current position. Promoting the snapshots at the end of the
            // tick therefore forgets their last position.
            if (player == null || !player.isOnline()) {
                continue;
            }
            currPlayerPos.put(player.getUniqueId(), player.getLocation().toVector());
        }
        final Map<Integer, Vector> currCubePos = new HashMap<>();
        for (Cube cube : cubes) {
            if (cube == null) {
                continue;
            }
            final Location loc = cube.getLocation();
            // A cube without a location is skipped for this tick and loses its previous position
            // when the snapshots are promoted.
            if (loc == null) {
                continue;
            }
            currCubePos.put(cube.getCubeId(), loc.toVector());
        }

        final EmancipationGridService gridService = EmancipationGridService.getInstance();

        for (EmancipationGrid grid : activeGrids) {
            // State is keyed by component id. A grid that is deactivated and then reactivated
            // starts with empty containment, because its entry is removed below.
            final GridContainment state = stateByGrid.computeIfAbsent(grid.getComponentId(), k -> new GridContainment());
            final Set<UUID> playersInsideThisTick = new HashSet<>();
            final Set<Integer> cubesInsideThisTick = new HashSet<>();

            // Players — edge triggers on (was outside last tick) AND (now inside | segment crosses AABB).
            for (Player player : players) {
                if (player == null || !player.isOnline()) {
                    continue;
                }
                final UUID id = player.getUniqueId();
                final Vector curr = currPlayerPos.get(id);
                // Defensive: a player listed in players but with no snapshot (offline or null) is
                // never tested.
                if (curr == null) {
                    continue;
                }
                final Vector prev = lastPlayerPos.get(id);
                // Containment is tested on the live Location, while the segment test uses the
                // position vectors only.
                final boolean currentlyInside = grid.aabbContains(player.getLocation());
                // With no previous position (the first tick seen), only containment can trigger
                // the effect.
                final boolean segmentCrosses = prev != null && grid.segmentIntersectsAabb(prev, curr);
                final boolean wasInsideLastTick = state.playersInsideLastTick.contains(id);

                // Edge trigger. A player standing inside for ticks 1, 2 and 3 fires only on tick
                // 1. A fast move from outside to outside that crosses a thin grid fires through
                // segmentCrosses but is not recorded as inside.
                if (!wasInsideLastTick && (currentlyInside || segmentCrosses)) {
                    gridService.applyEffectsOnPlayer(player, grid);
                }
                // Only actual containment is recorded, so a crossing that ends outside can fire
                // again on a later crossing.
                if (currentlyInside) {
                    playersInsideThisTick.add(id);
                }
            }

            // Cubes — DestroyCubes-only effect, same edge-trigger semantics.
            for (Cube cube : cubes) {
                if (cube == null) {
                    continue;
                }
                final int id = cube.getCubeId();
                final Vector curr = currCubePos.get(id);
                if (curr == null) {
                    continue;
                }
                final Location loc = cube.getLocation();
                final Vector prev = lastCubePos.get(id);
                final boolean currentlyInside = grid.aabbContains(loc);
                final boolean segmentCrosses = prev != null && grid.segmentIntersectsAabb(prev, curr);
                final boolean wasInsideLastTick = state.cubesInsideLastTick.contains(id);

                // Same rule as for players. applyDestroyCubesEffect does nothing unless the grid
                // has DestroyCubes enabled.
                if (!wasInsideLastTick && (currentlyInside || segmentCrosses)) {
                    gridService.applyDestroyCubesEffect(cube, grid);
                }
                if (currentlyInside) {
                    cubesInsideThisTick.add(id);
                }
            }

            // Update snapshots in place to reflect current containment for the NEXT tick's edge
            // detection. The existing GridContainment instance is mutated (rather than replaced) so
            // that it stays the one patched between ticks by onPlayerTeleport.
            state.playersInsideLastTick.clear();
            state.playersInsideLastTick.addAll(playersInsideThisTick);
            state.cubesInsideLastTick.clear();
            state.cubesInsideLastTick.addAll(cubesInsideThisTick);
        }

        // Drop the state of grids that are no longer activated so memory does not grow
        // across long Area sessions.
        final Set<Integer> liveGridIds = activeGrids.stream()
                .map(AComponent::getComponentId)
                .collect(Collectors.toCollection(HashSet::new));
        // Drops grids that were removed or deactivated. If one returns, its first tick has empty
        // containment and can fire for entities already inside.
        stateByGrid.keySet().removeIf(gridId -> !liveGridIds.contains(gridId));

        // Promote the current snapshots to the next tick's "previous".
        lastPlayerPos.clear();
        lastPlayerPos.putAll(currPlayerPos);
        lastCubePos.clear();
        lastCubePos.putAll(currCubePos);
    }

    /**
     * Drops all per-area state of this {@code area}.
     */
    public void reset(Area area) {
        if (area == null) {
            return;
        }
        final int areaId = area.getAreaId();
        // The next tick of this area starts with no containment and no previous positions, so only
        // current containment can trigger.
        stateByGridByArea.remove(areaId);
        lastPlayerPositionsByArea.remove(areaId);
        lastCubePositionsByArea.remove(areaId);
    }

    /**
     * Synchronously patches the per-grid in-memory containment snapshots and the next-tick position baseline for a player whose position has just
     * been teleported by the plugin, so the next tick's per-grid segment-cross test does not fire the effect on the teleport jump itself.
     *
     * @param areaId the area id the player was/is in. If no in-memory state exists for that area, only the position baseline is updated and the
     * call returns without creating state.
     * @param playerId UUID of the teleported player.
     * @param to final teleport position. Nothing is done when it is null.
     */
    public void onPlayerTeleport(int areaId, UUID playerId, Location to) {
        // Negative area ids, a null player or a null destination are ignored without any change.
        if (areaId < 0 || playerId == null || to == null) {
            return;
        }
        final Map<Integer, GridContainment> stateByGrid = stateByGridByArea.get(areaId);
        if (stateByGrid != null) {
            // Grid snapshots are patched only while the area is found as activated; otherwise only
            // the position baseline below is touched.
            final Optional<Area> areaOpt = AreaQueryService.getInstance().findActivatedAreaByAreaId(areaId);
            if (areaOpt.isPresent()) {
                final Area area = areaOpt.get();
                for (Map.Entry<Integer, GridContainment> entry : stateByGrid.entrySet()) {
                    final int gridComponentId = entry.getKey();
                    final GridContainment state = entry.getValue();
                    final Object component = area.getComponent(gridComponentId);
                    // Ids whose component is gone or is not a grid are skipped; their entries
                    // remain until the next tick removes them.
                    if (!(component instanceof EmancipationGrid)) {
                        continue;
                    }
                    final EmancipationGrid grid = (EmancipationGrid) component;
                    // Marking the player as inside suppresses the edge trigger next tick if they
                    // land within this grid.
                    if (grid.aabbContains(to)) {
                        state.playersInsideLastTick.add(playerId);
                    } else {
                        state.playersInsideLastTick.remove(playerId);
                    }
                }
            }
        }
        // Reset the next-tick position baseline so the segment-cross test does NOT see a "move"
        // event between the pre-teleport position and the new location.
        final Map<UUID, Vector> lastPlayerPos = lastPlayerPositionsByArea.get(areaId);
        // The baseline is only replaced, never created, so an area with no tick state stays
        // without state.
        if (lastPlayerPos != null) {
            lastPlayerPos.put(playerId, to.toVector());
        }
    }
}
