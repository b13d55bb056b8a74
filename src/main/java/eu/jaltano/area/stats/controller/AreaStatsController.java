/*
 * Builds chat output about a single area for a command sender. showAreaStats prints the area's
 * global totals. It then takes the rows returned by findAllWinnersByArea and, for each AREA-scope
 * leaderboard criterion, picks the best one in memory. comparatorFor decides what best means, and
 * hasPositiveValue drops empty values where a criterion asks for that. showAreaCriterionTop
 * instead checks that the area exists and prints a ranked list from LeaderboardQueryService,
 * capped at LEADERBOARD_LIMIT. Both methods only read data and send translated messages.
 */
package eu.jaltano.area.stats.controller;

import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.stats.entity.AreaGlobalStatsEntity;
import eu.jaltano.area.stats.entity.AreaPlayerStatsEntity;
import eu.jaltano.area.stats.repository.AreaPlayerStatsRepository;
import eu.jaltano.area.stats.service.AreaGlobalStatsService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.leaderboard.LeaderboardCriteria;
import eu.jaltano.component.leaderboard.LeaderboardEntry;
import eu.jaltano.component.leaderboard.LeaderboardScope;
import eu.jaltano.component.leaderboard.service.LeaderboardQueryService;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;

public class AreaStatsController {

    /**
     * Maximum number of rows requested for one criterion's ranking in showAreaCriterionTop.
     */
    private static final int LEADERBOARD_LIMIT = 10;

    private AreaStatsController() {
        // hide the constructor
    }

    public static void showAreaStats(CommandSender sender, int areaId) {
        Optional<AreaGlobalStatsEntity> opt = AreaGlobalStatsService.getInstance().getStats(areaId);

        // The header is sent before the lookup result is checked, so the sender sees it even when
        // the area has no stored stats.
        TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_header", areaId);
        if (opt.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_no_data");
            return;
        }

        AreaGlobalStatsEntity stats = opt.get();
        TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_nb_players", stats.getNbPlayers());
        TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_nb_victories", stats.getNbTotalVictories());
        TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_nb_entries", stats.getNbEntries());
        List<AreaPlayerStatsRepository.LeaderboardRow> winners = AreaPlayerStatsRepository.findAllWinnersByArea(areaId);
        // An empty winner list ends the output after the three totals, with no per-criterion
        // lines.
        if (winners.isEmpty()) {
            return;
        }
        LeaderboardQueryService formatter = LeaderboardQueryService.getInstance();
        for (LeaderboardCriteria criteria : LeaderboardCriteria.values()) {
            // comparatorFor throws for any criterion it has no case for, so only AREA-scope
            // criteria may reach it.
            if (criteria.getScope() != LeaderboardScope.AREA) {
                continue;
            }
            // min with the criterion's comparator gives the best row: ascending criteria keep the
            // smallest value, and the others are reversed so the largest wins. On a tie, the first
            // row in list order is kept. With durations 4200 and 3100 on an ascending criterion,
            // the 3100 row is chosen. A null result means the filter removed every row.
            AreaPlayerStatsRepository.LeaderboardRow top = winners.stream()
                    .filter(r -> !criteria.requiresPositiveValue() || hasPositiveValue(criteria, r.entity()))
                    .min(comparatorFor(criteria))
                    .orElse(null);
            if (top == null) {
                continue;
            }
            String title = TranslationUtils.getTranslation(criteria.getTitleTranslationKey());
            String value = formatter.formatAreaValue(criteria, top.entity());
            // Null or blank player names fall back to the literal "Unknown".
            String name = (top.playerName() != null && !top.playerName().isBlank())
                    ? top.playerName() : "Unknown";
            TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_criterion_line", title, value, name);
        }
    }

    /**
     * Unlike showAreaStats, this first checks the area against AreaManager and stops with an error
     * if it is not found. Rank, name and formatted value come ready-made from each
     * LeaderboardEntry and are printed in list order.
     */
    public static void showAreaCriterionTop(CommandSender sender, int areaId, LeaderboardCriteria criteria) {
        if (AreaManager.getInstance().findUnloadedAreaByAreaId(areaId).isEmpty()) {
            TranslationUtils.sendTranslatedMessage(sender, "messages.leaderboard_error_area_not_found");
            return;
        }
        String title = TranslationUtils.getTranslation(criteria.getTitleTranslationKey());
        TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_leaderboard_header", areaId, title);
        List<LeaderboardEntry> entries = LeaderboardQueryService.getInstance()
                .getAreaTop(areaId, criteria, LEADERBOARD_LIMIT);
        if (entries.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_leaderboard_empty");
            return;
        }
        for (LeaderboardEntry entry : entries) {
            TranslationUtils.sendTranslatedMessage(sender, "messages.area_stats_leaderboard_row",
                    entry.rank(), entry.playerName(), entry.formattedValue());
        }
    }

    /**
     * Applied only to criteria whose requiresPositiveValue() is true. For the six record and
     * first-won-run criteria, a value of 0 or below excludes the row, so with values 0 and 4200
     * only 4200 can win, even on ascending order. Every other criterion passes every row.
     */
    private static boolean hasPositiveValue(LeaderboardCriteria c, AreaPlayerStatsEntity e) {
        return switch (c) {
            case RECORD_DURATION -> e.getRecordDuration() > 0L;
            case RECORD_NB_ACTIONS -> e.getRecordNbActions() > 0;
            case RECORD_NB_STEPS -> e.getRecordNbSteps() > 0;
            case FIRST_RUN_WON_DURATION -> e.getFirstRunWonDuration() > 0L;
            case FIRST_RUN_WON_NB_ACTIONS -> e.getFirstRunWonNbActions() > 0;
            case FIRST_RUN_WON_NB_STEPS -> e.getFirstRunWonNbSteps() > 0;
            default -> true;
        };
    }

    /**
     * Builds the ordering under which the best row is the minimum. Each AREA-scope criterion maps
     * to the entity getter it ranks on, and non-ascending criteria are reversed. A criterion
     * without a case throws IllegalArgumentException, so a new AREA-scope criterion needs a case
     * here before showAreaStats can use it.
     */
    private static java.util.Comparator<AreaPlayerStatsRepository.LeaderboardRow> comparatorFor(LeaderboardCriteria c) {
        java.util.Comparator<AreaPlayerStatsRepository.LeaderboardRow> cmp = switch (c) {
            case RECORD_DURATION -> java.util.Comparator.comparingLong(r -> r.entity().getRecordDuration());
            case RECORD_NB_ACTIONS -> java.util.Comparator.comparingInt(r -> r.entity().getRecordNbActions());
            case RECORD_NB_STEPS -> java.util.Comparator.comparingInt(r -> r.entity().getRecordNbSteps());
            case FIRST_RUN_WON_DURATION -> java.util.Comparator.comparingLong(r -> r.entity().getFirstRunWonDuration());
            case FIRST_RUN_WON_NB_ACTIONS -> java.util.Comparator.comparingInt(r -> r.entity().getFirstRunWonNbActions());
            case FIRST_RUN_WON_NB_STEPS -> java.util.Comparator.comparingInt(r -> r.entity().getFirstRunWonNbSteps());
            case RECORD_NB_BONUS -> java.util.Comparator.comparingInt(r -> r.entity().getRecordNbBonus());
            case NB_VICTORIES -> java.util.Comparator.comparingInt(r -> r.entity().getNbVictories());
            case AREA_NB_ENTRIES -> java.util.Comparator.comparingInt(r -> r.entity().getNbEntries());
            case AREA_TOTAL_TIME_SPENT -> java.util.Comparator.comparingLong(r -> r.entity().getTotalTimeSpent());
            case AREA_TOTAL_NB_STEPS -> java.util.Comparator.comparingInt(r -> r.entity().getTotalNbSteps());
            case AREA_TOTAL_NB_ACTIONS -> java.util.Comparator.comparingInt(r -> r.entity().getTotalNbActions());
            case FIRST_RUN_WON_NB_BONUS -> java.util.Comparator.comparingInt(r -> r.entity().getFirstRunWonNbBonus());
            default -> throw new IllegalArgumentException("Not an AREA-scope criterion: " + c);
        };
        return c.isAscending() ? cmp : cmp.reversed();
    }
}
