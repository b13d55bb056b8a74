/*
 * Registers the plugin's custom charts on a bStats Metrics instance. Each chart gets a callback
 * that reads its current value whenever bStats asks for it. Values come from the configured
 * language, the puzzle stats repository, the server stats repository and a player count. When a
 * repository has no row yet, numeric charts report 0 and the component pie reports an empty map.
 */
package eu.jaltano.area.stats;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.stats.entity.ServerGlobalStatsEntity;
import eu.jaltano.area.stats.entity.ServerGlobalStatsPuzzleEntity;
import eu.jaltano.area.stats.repository.PlayerGlobalStatsRepository;
import eu.jaltano.area.stats.repository.ServerGlobalStatsPuzzleRepository;
import eu.jaltano.area.stats.repository.ServerGlobalStatsRepository;
import eu.jaltano.area.stats.service.GlobalStatsUpdateService;
import eu.jaltano.lib.bstats.bukkit.Metrics;
import eu.jaltano.lib.bstats.charts.AdvancedPie;
import eu.jaltano.lib.bstats.charts.SimplePie;
import eu.jaltano.lib.bstats.charts.SingleLineChart;

import java.util.HashMap;
import java.util.Optional;

public class BStatsConfig {

    /**
     * The suppliers are only stored here; no repository or config is read until bStats invokes
     * them.
     */
    public static void addCustomCharts(Metrics metrics) {
        // Layer 1 — server infrastructure
        metrics.addCustomChart(new SimplePie("language", () -> {
            // Sends the configured value as it is, with no fallback applied here.
            return JaltaNoPlugin.getInstance().getConfig().getString("language");
        }));

        // Layer 2 — configured puzzle
        metrics.addCustomChart(new SingleLineChart("nb_areas", () -> {
            return ServerGlobalStatsPuzzleRepository.find()
                    .map(ServerGlobalStatsPuzzleEntity::getNbAreas)
                    .orElse(0);
        }));

        metrics.addCustomChart(new SingleLineChart("nb_components", () -> {
            return ServerGlobalStatsPuzzleRepository.find()
                    .map(ServerGlobalStatsPuzzleEntity::getNbComponentsTotal)
                    .orElse(0);
        }));

        // Component counts by type
        metrics.addCustomChart(new AdvancedPie("component_types", () -> {
            // Unlike the line charts, this one cannot default to 0, so a missing puzzle row
            // becomes an empty map, giving a pie with no slices.
            Optional<ServerGlobalStatsPuzzleEntity> opt = ServerGlobalStatsPuzzleRepository.find();
            if (opt.isEmpty()) {
                return new HashMap<>();
            }
            // The per-type counts are kept in a single entity field and are turned into the
            // name-to-count map the pie needs by the update service.
            return GlobalStatsUpdateService.getInstance().parseComponentsByTypeForBStats(opt.get().getNbComponentsByType());
        }));

        // Layer 3 — live activity
        metrics.addCustomChart(new SingleLineChart("nb_areas_solved", () -> {
            return ServerGlobalStatsRepository.find()
                    .map(ServerGlobalStatsEntity::getNbTotalVictories)
                    .orElse(0);
        }));

        metrics.addCustomChart(new SingleLineChart("total_actions", () -> {
            return ServerGlobalStatsRepository.find()
                    .map(ServerGlobalStatsEntity::getTotalNbActions)
                    .orElse(0);
        }));

        metrics.addCustomChart(new SingleLineChart("total_steps", () -> {
            return ServerGlobalStatsRepository.find()
                    .map(ServerGlobalStatsEntity::getTotalNbSteps)
                    .orElse(0);
        }));

        // Total time spent, converted from milliseconds to minutes
        metrics.addCustomChart(new SingleLineChart("total_time_minutes", () -> {
            // Integer division truncates partial minutes: for example, 150_000 ms becomes 2. The
            // result is then narrowed to int for the line chart.
            return ServerGlobalStatsRepository.find()
                    .map(e -> (int) (e.getTotalTimeSpent() / 60_000))
                    .orElse(0);
        }));

        // Layer 4 — players
        metrics.addCustomChart(new SingleLineChart("nb_entries", () -> {
            return ServerGlobalStatsRepository.find()
                    .map(ServerGlobalStatsEntity::getNbEntries)
                    .orElse(0);
        }));

        metrics.addCustomChart(new SingleLineChart("nb_unique_areas_won", () -> {
            return ServerGlobalStatsRepository.find()
                    .map(ServerGlobalStatsEntity::getNbUniqueAreasWon)
                    .orElse(0);
        }));

        metrics.addCustomChart(new SingleLineChart("nb_unique_bonus_obtained", () -> {
            return ServerGlobalStatsRepository.find()
                    .map(ServerGlobalStatsEntity::getNbUniqueBonusObtained)
                    .orElse(0);
        }));

        // Unlike the other line charts, the player count comes from the player stats repository's
        // count rather than the server stats row, so it needs no empty-row fallback.
        metrics.addCustomChart(new SingleLineChart("nb_players", PlayerGlobalStatsRepository::count));
    }
}
