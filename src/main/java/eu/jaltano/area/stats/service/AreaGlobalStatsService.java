/*
 * Serves one area's pre-computed aggregate stats by passing the area id to the area-global stats
 * repository, through a single instance created on first use.
 */
package eu.jaltano.area.stats.service;

import eu.jaltano.area.stats.entity.AreaGlobalStatsEntity;
import eu.jaltano.area.stats.repository.AreaGlobalStatsRepository;

import java.util.Optional;

/**
 * Read-only access to pre-computed area-level aggregated stats.
 */
public class AreaGlobalStatsService {

    private static AreaGlobalStatsService INSTANCE;

    private AreaGlobalStatsService() {
    }

    public static AreaGlobalStatsService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaGlobalStatsService();
        }
        return INSTANCE;
    }

    /**
     * Returns an empty Optional when no aggregate row is stored for the area; nothing is created
     * or written here.
     */
    public Optional<AreaGlobalStatsEntity> getStats(int areaId) {
        return AreaGlobalStatsRepository.find(areaId);
    }
}
