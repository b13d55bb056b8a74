/*
 * Prints server-wide statistics to an admin: first the puzzle totals (areas, components and
 * components per type), then the aggregate play figures. Two stats records are read from
 * ServerGlobalStatsService, and either may be absent. Every missing value falls back to 0 or
 * "00:00:00", so the same set of lines is always sent. The per-type breakdown arrives as a JSON
 * string that GlobalStatsUpdateService turns into a name-to-count map.
 */
package eu.jaltano.area.stats.controller;

import eu.jaltano.area.stats.entity.ServerGlobalStatsEntity;
import eu.jaltano.area.stats.entity.ServerGlobalStatsPuzzleEntity;
import eu.jaltano.area.stats.service.GlobalStatsUpdateService;
import eu.jaltano.area.stats.service.ServerGlobalStatsService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.permission.Permission;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.bukkit.command.CommandSender;

public class ServerStatsController {

    private ServerStatsController() {
        // hide the constructor
    }

    public static void showServerStats(CommandSender sender) {
        // Non-admins get nothing further from this method.
        if (!Permission.ADMIN.checkPermissionAndSendMsg(sender)) {
            return;
        }

        Optional<ServerGlobalStatsEntity> statsOpt = ServerGlobalStatsService.getInstance().getStats();
        Optional<ServerGlobalStatsPuzzleEntity> puzzleOpt = ServerGlobalStatsService.getInstance().getPuzzleStats();
        // Fetched even when no stats record exists, so the bonus line always shows the server
        // total as its second argument.
        int totalServerBonus = ServerGlobalStatsService.getInstance().getTotalServerBonusCount();

        int nbUniqueAreasWon = statsOpt.map(ServerGlobalStatsEntity::getNbUniqueAreasWon).orElse(0);
        int nbTotalVictories = statsOpt.map(ServerGlobalStatsEntity::getNbTotalVictories).orElse(0);
        int nbEntries = statsOpt.map(ServerGlobalStatsEntity::getNbEntries).orElse(0);
        String totalTimeStr = statsOpt.map(e -> formatDuration(e.getTotalTimeSpent())).orElse("00:00:00");
        int totalNbSteps = statsOpt.map(ServerGlobalStatsEntity::getTotalNbSteps).orElse(0);
        int totalNbActions = statsOpt.map(ServerGlobalStatsEntity::getTotalNbActions).orElse(0);
        int nbUniqueBonusObtained = statsOpt.map(ServerGlobalStatsEntity::getNbUniqueBonusObtained).orElse(0);

        // Puzzle figures come from a separate record from the play figures, so one can be present
        // while the other defaults to 0.
        int nbAreas = puzzleOpt.map(ServerGlobalStatsPuzzleEntity::getNbAreas).orElse(0);
        int nbComponents = puzzleOpt.map(ServerGlobalStatsPuzzleEntity::getNbComponentsTotal).orElse(0);
        // "{}" guarantees parseComponentsByTypeForBStats never receives null.
        String nbComponentsByTypeJson = puzzleOpt.map(ServerGlobalStatsPuzzleEntity::getNbComponentsByType).orElse("{}");
        Map<String, Integer> componentsByType = GlobalStatsUpdateService.getInstance().parseComponentsByTypeForBStats(nbComponentsByTypeJson);

        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_header");
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_nb_areas", nbAreas);
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_nb_components", nbComponents);
        // Types are listed from most to fewest components, so counts {a=3, b=7} print b first and
        // then a. An empty map prints no type lines.
        componentsByType.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_nb_components_by_type", e.getKey(), e.getValue()));
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_unique_areas_won", nbUniqueAreasWon);
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_total_victories", nbTotalVictories);
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_nb_entries", nbEntries);
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_total_time", totalTimeStr);
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_total_steps", totalNbSteps);
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_total_actions", totalNbActions);
        TranslationUtils.sendTranslatedMessage(sender, "messages.server_stats_bonus_obtained", nbUniqueBonusObtained, totalServerBonus);
    }

    /**
     * Follows the player view: 0 or below prints "00:00:00" without milliseconds, and anything
     * positive prints hours, minutes, seconds and milliseconds, so 90500 ms gives "00:01:30.500".
     */
    private static String formatDuration(long millis) {
        if (millis <= 0) {
            return "00:00:00";
        }
        return DurationFormatUtils.formatDurationHMS(millis);
    }
}
