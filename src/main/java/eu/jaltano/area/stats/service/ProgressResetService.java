package eu.jaltano.area.stats.service;

import eu.jaltano.area.event.PlayerProgressResetEvent;
import eu.jaltano.area.service.component.ComponentCounterUpdateService;
import eu.jaltano.area.stats.repository.AreaGlobalStatsRepository;
import eu.jaltano.area.stats.repository.AreaPlayerStatsRepository;
import eu.jaltano.area.stats.repository.PlayerGlobalStatsRepository;
import eu.jaltano.component.bonus.BonusRegistry;
import eu.jaltano.component.bonus.repository.BonusObtainedRepository;
import eu.jaltano.component.lockkeychest.playerskeys.PlayersKeysRegistry;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointIndexRepository;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * Service that handles progress reset operations.
 * When a reset is triggered, all affected data is wiped and statistics
 * are recalculated accordingly.
 */
public final class ProgressResetService {
    private static ProgressResetService INSTANCE;

    private ProgressResetService() {}

    public static ProgressResetService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProgressResetService();
        }
        return INSTANCE;
    }

    /**
     * Resets all players' progress for a given area.
     * Recalculates the affected players' global stats and server stats.
     *
     * @param areaId The DB ID of the area
     */
    public void resetAllPlayersForArea(int areaId) {
        // Affected players are read before the stats rows are deleted; read afterwards, this list
        // would always be empty.
        List<String> affectedPlayers = AreaPlayerStatsRepository.findPlayerUUIDsByAreaId(areaId);

        AreaPlayerStatsRepository.deleteByAreaId(areaId);
        AreaGlobalStatsRepository.deleteByAreaId(areaId);
        BonusObtainedRepository.deleteByAreaId(areaId);
        PlayersKeysRegistry.getInstance().clearAreaInteractions(areaId);

        // Per-player recalculation runs only after every area row is deleted, so each player's
        // global stats no longer count this area.
        for (String uuid : affectedPlayers) {
            UUID playerUUID = UUID.fromString(uuid);
            // This clears the player's whole bonus cache, not only entries for this area.
            BonusRegistry.getInstance().clearPlayer(playerUUID);
            GlobalStatsUpdateService.getInstance().recalculatePlayerGlobalStats(playerUUID);
            fireProgressReset(playerUUID);
        }

        // Server stats are recalculated once, after every affected player's stats are up to date.
        GlobalStatsUpdateService.getInstance().recalculateServerGlobalStats();
        notifyArea(areaId);
    }

    /**
     * Resets all areas' progress for a given player.
     * Recalculates player, area, global, and server stats.
     *
     * @param playerUUID The UUID of the player
     */
    public void resetAllAreasForPlayer(UUID playerUUID) {
        // Area ids are read before the player's rows are deleted so the matching area stats can
        // still be recalculated.
        Set<Integer> affectedAreas = AreaPlayerStatsRepository.findAreaIdsByPlayer(playerUUID);

        AreaPlayerStatsRepository.deleteByPlayer(playerUUID);
        BonusObtainedRepository.deleteByPlayer(playerUUID);
        BonusRegistry.getInstance().clearPlayer(playerUUID);
        PlayersKeysRegistry.getInstance().clearInteractions(playerUUID);
        clearCheckpoints(playerUUID);

        // Order matters: player stats first, then each touched area, then the server totals built
        // from them.
        GlobalStatsUpdateService.getInstance().recalculatePlayerGlobalStats(playerUUID);
        for (int areaId : affectedAreas) {
            GlobalStatsUpdateService.getInstance().recalculateAreaGlobalStats(areaId);
        }
        GlobalStatsUpdateService.getInstance().recalculateServerGlobalStats();

        // Counters are notified only after all stats are recalculated, so they show final values.
        for (int areaId : affectedAreas) {
            ComponentCounterUpdateService.getInstance().notifyAreaStatsUpdated(areaId);
        }
        ComponentCounterUpdateService.getInstance().notifyGlobalStatsUpdated();
        fireProgressReset(playerUUID);
    }

    /**
     * Resets a specific player's progress for a specific area.
     * Recalculates player, area, global, and server stats.
     *
     * @param areaId     The DB ID of the area
     * @param playerUUID The UUID of the player
     */
    public void resetPlayerForArea(int areaId, UUID playerUUID) {
        AreaPlayerStatsRepository.deleteByAreaAndPlayer(areaId, playerUUID);
        BonusObtainedRepository.deleteByAreaIdAndPlayer(areaId, playerUUID);
        // This clears all of the player's cached bonuses, not just this area's.
        BonusRegistry.getInstance().clearPlayer(playerUUID);
        PlayersKeysRegistry.getInstance().clearPlayerAreaInteractions(areaId, playerUUID);

        GlobalStatsUpdateService.getInstance().recalculatePlayerGlobalStats(playerUUID);
        GlobalStatsUpdateService.getInstance().recalculateAreaGlobalStats(areaId);
        GlobalStatsUpdateService.getInstance().recalculateServerGlobalStats();
        fireProgressReset(playerUUID);
        notifyArea(areaId);
    }

    /**
     * Resets all players' progress across all areas.
     * Player names are kept but all counters are reset.
     * All bonus obtained records, interactions, checkpoints and in-memory
     * registries are cleared, and server-level stats are recalculated.
     */
    public void resetAllPlayersAllAreas() {
        AreaPlayerStatsRepository.deleteAll();
        AreaGlobalStatsRepository.deleteAll();
        BonusObtainedRepository.deleteAll();
        BonusRegistry.getInstance().clearAll();
        PlayersKeysRegistry.getInstance().clearAllInteractions();
        // Cached players hold checkpoints in memory as well, so they are cleared there before the
        // stored checkpoints and indexes are wiped.
        for (LEPlayer lePlayer : LEPlayers.getInstance().getPlayers().values()) {
            lePlayer.clearCheckpoints();
        }
        PlayerCheckpointIndexRepository.clearAllCheckpointsAndIndexes();

        // Player rows are kept with their names; only their counters are zeroed.
        PlayerGlobalStatsRepository.resetAllCountersKeepName();

        GlobalStatsUpdateService.getInstance().recalculateServerGlobalStats();
        ComponentCounterUpdateService.getInstance().notifyGlobalStatsUpdated();
        // A null UUID means the reset applies to every player.
        fireProgressReset(null);
    }

    private void fireProgressReset(UUID playerUUID) {
        Bukkit.getPluginManager().callEvent(new PlayerProgressResetEvent(playerUUID));
    }

    private void clearCheckpoints(UUID playerUUID) {
        // A cached player's checkpoints are cleared through the LEPlayer; only uncached players go
        // straight to the repository.
        LEPlayer cached = LEPlayers.getInstance().getPlayers().get(playerUUID);
        if (cached != null) {
            cached.clearCheckpoints();
        } else {
            PlayerCheckpointIndexRepository.clearPlayerCheckpointAndIndex(playerUUID);
        }
    }

    /**
     * The area counters are notified before the global ones.
     */
    private void notifyArea(int areaId) {
        ComponentCounterUpdateService.getInstance().notifyAreaStatsUpdated(areaId);
        ComponentCounterUpdateService.getInstance().notifyGlobalStatsUpdated();
    }
}
