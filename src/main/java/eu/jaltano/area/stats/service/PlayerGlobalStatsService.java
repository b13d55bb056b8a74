/*
 * Reads a player's stored global stats row, looked up by UUID string, and the server's total bonus
 * count from the puzzle row, through a single instance created on first use. Both methods only
 * read; GlobalStatsUpdateService writes these rows.
 */
package eu.jaltano.area.stats.service;

import eu.jaltano.area.stats.entity.PlayerGlobalStatsEntity;
import eu.jaltano.area.stats.entity.ServerGlobalStatsPuzzleEntity;
import eu.jaltano.area.stats.repository.PlayerGlobalStatsRepository;
import eu.jaltano.area.stats.repository.ServerGlobalStatsPuzzleRepository;

import java.util.Optional;
import java.util.UUID;

/**
 * Read-only access to a player's pre-computed global stats.
 */
public class PlayerGlobalStatsService {

    private static PlayerGlobalStatsService INSTANCE;

    private PlayerGlobalStatsService() {
    }

    public static PlayerGlobalStatsService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlayerGlobalStatsService();
        }
        return INSTANCE;
    }

    public Optional<PlayerGlobalStatsEntity> getStats(UUID playerUUID) {
        // Returns an empty Optional for a player who has no global stats row.
        return PlayerGlobalStatsRepository.findByPlayer(playerUUID.toString());
    }

    /**
     * Returns 0 when no puzzle row is stored yet, the same value as a server with no bonus
     * components.
     */
    public int getTotalServerBonusCount() {
        return ServerGlobalStatsPuzzleRepository.find()
                .map(ServerGlobalStatsPuzzleEntity::getNbBonusTotal)
                .orElse(0);
    }

}
