package eu.jaltano.area.stats.service;

import eu.jaltano.area.stats.entity.ServerGlobalStatsEntity;
import eu.jaltano.area.stats.entity.ServerGlobalStatsPuzzleEntity;
import eu.jaltano.area.stats.repository.ServerGlobalStatsPuzzleRepository;
import eu.jaltano.area.stats.repository.ServerGlobalStatsRepository;

import java.util.Optional;

/**
 * Provides read access to server-wide global statistics:
 * all server counters and the total puzzle (bonus) count.
 */
public class ServerGlobalStatsService {
    private static ServerGlobalStatsService INSTANCE;

    private ServerGlobalStatsService() {}

    public static ServerGlobalStatsService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ServerGlobalStatsService();
        }
        return INSTANCE;
    }

    // ── Retrieval ───────────────────────────────────────────────

    /**
     * Returns all server-wide global stats.
     */
    public Optional<ServerGlobalStatsEntity> getStats() {
        // Empty when no server stats row is stored.
        return ServerGlobalStatsRepository.find();
    }

    /**
     * Returns aggregated bonus (puzzle) statistics for the entire server.
     */
    public Optional<ServerGlobalStatsPuzzleEntity> getPuzzleStats() {
        // Empty when no puzzle stats row is stored.
        return ServerGlobalStatsPuzzleRepository.find();
    }

    /**
     * Returns the total number of bonuses available on the server.
     */
    public int getTotalServerBonusCount() {
        // Returns 0 when no puzzle stats row exists yet.
        return ServerGlobalStatsPuzzleRepository.find()
                .map(ServerGlobalStatsPuzzleEntity::getNbBonusTotal)
                .orElse(0);
    }
}
