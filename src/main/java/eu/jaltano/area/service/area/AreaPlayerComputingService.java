/*
 * Tracks which players stand in which area. update scans every world, maps each player's location
 * to the area that contains it, and hands that map to AreaPlayerComputingManager, which keeps the
 * current snapshot and a previous one; every query reads those snapshots through the manager. The
 * "active" queries leave out spectators, and players outside every area appear in no set.
 */
package eu.jaltano.area.service.area;

import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.manager.AreaPlayerComputingManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Service for computing players currently in areas.
 *
 */
public class AreaPlayerComputingService {

    /**
     * Created on the first getInstance call, with no synchronization around the null check.
     */
    private static AreaPlayerComputingService INSTANCE;

    private final AreaPlayerComputingManager manager = AreaPlayerComputingManager.getInstance();
    private final AreaManager areaManager = AreaManager.getInstance();

    private AreaPlayerComputingService() {
    }

    public static AreaPlayerComputingService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaPlayerComputingService();
        }
        return INSTANCE;
    }

    // ─── Update tracking ─────────────────────────────────────────────────────────

    public void update() {
        // Each call recomputes the whole map from scratch rather than updating the last one.
        Map<Integer, Set<Player>> playersInsideArea = computePlayersInAllAreas();
        manager.updateCurrentPlayers(playersInsideArea);
    }

    public void reset(Area area) {
        manager.resetArea(area.getAreaId());
    }

    // ─── Query: count and get players ─────────────────────────────────────────────

    public int countCurrentPlayers(int areaId) {
        return manager.countCurrentPlayers(areaId);
    }

    public int countPreviousPlayers(int areaId) {
        return manager.countPreviousPlayers(areaId);
    }

    public HashMap<Integer, Set<Player>> getCurrentPlayersPerAreaId() {
        return manager.getCurrentPlayersPerAreaId();
    }

    public Set<Player> getPlayersInsideAreaPerAreaId(int areaId) {
        return manager.getCurrentPlayers(areaId);
    }

    /**
     * Returns a new set filtered from the current snapshot, leaving out players in spectator mode.
     */
    public Set<Player> getActivePlayers(int areaId) {
        return manager.getCurrentPlayers(areaId).stream()
                .filter(p -> p.getGameMode() != GameMode.SPECTATOR)
                .collect(Collectors.toSet());
    }

    public int countActiveCurrentPlayers(int areaId) {
        return getActivePlayers(areaId).size();
    }

    /**
     * Applies the same spectator filter to the previous snapshot; the long count is cast to int.
     */
    public int countActivePreviousPlayers(int areaId) {
        return (int) manager.getPreviousPlayers(areaId).stream()
                .filter(p -> p.getGameMode() != GameMode.SPECTATOR)
                .count();
    }

    public HashMap<Integer, Set<Player>> getPreviousPlayersPerAreaId() {
        return manager.getPreviousPlayersPerAreaId();
    }

    // ─── Computing logic ─────────────────────────────────────────────────────────

    private Map<Integer, Set<Player>> computePlayersInAllAreas() {
        // One map per world is merged into a single map keyed by area id.
        Map<Integer, Set<Player>> playersInsideArea = new HashMap<>();
        for (World world : Bukkit.getWorlds()) {
            Map<Integer, Set<Player>> playersInsideAreaWorld = getPlayersInsideAreaPerAreaId(world.getPlayers());
            playersInsideArea.putAll(playersInsideAreaWorld);
        }
        return playersInsideArea;
    }

    /**
     * Each player lands in at most one area, the one the location lookup returns; players outside
     * every area throw NoAreaFoundException and are skipped, and areas with no player get no key.
     */
    private Map<Integer, Set<Player>> getPlayersInsideAreaPerAreaId(List<Player> players) {
        Map<Integer, Set<Player>> playersInsideAreaPerAreaId = new HashMap<>();
        for (Player player : players) {
            UnloadedArea unloadedArea;
            try {
                unloadedArea = AreaQueryService.getInstance().findUnloadedAreaByLocation(player.getLocation());
                playersInsideAreaPerAreaId.computeIfAbsent(unloadedArea.getAreaId(), k -> new HashSet<>()).add(player);
            } catch (NoAreaFoundException ignored) {
            }
        }
        return playersInsideAreaPerAreaId;
    }
}
