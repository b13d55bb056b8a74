/*
 * Turns repository leaderboard rows into ranked, display-ready entries for one area or across all
 * areas. Each public top method fetches up to limit rows, numbers them from 1 in the order
 * returned, substitutes Unknown for a missing player name, and formats the value the criteria
 * selects. Area and global criteria use separate switches, and a criteria outside the matching set
 * yields a dash. Durations stored as milliseconds share one formatter.
 */
package eu.jaltano.component.leaderboard.service;

import eu.jaltano.area.stats.entity.AreaPlayerStatsEntity;
import eu.jaltano.area.stats.entity.PlayerGlobalStatsEntity;
import eu.jaltano.area.stats.repository.AreaPlayerStatsRepository;
import eu.jaltano.area.stats.repository.PlayerGlobalStatsRepository;
import eu.jaltano.component.leaderboard.LeaderboardCriteria;
import eu.jaltano.component.leaderboard.LeaderboardEntry;

import java.time.Duration;
import java.util.List;

/**
 * Query service for leaderboard rankings.
 * Delegates persistence to repositories and adds formatting logic.
 */
public class LeaderboardQueryService {

    // region Singleton:
    private static LeaderboardQueryService INSTANCE;
    /**
     * Created lazily on the first call and reused afterwards; the private constructor leaves this
     * as the only way to obtain an instance.
     */
    public static LeaderboardQueryService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LeaderboardQueryService();
        }
        return INSTANCE;
    }
    private LeaderboardQueryService() {
    }
    // endregion Singleton:

    /**
     * Gets per-area leaderboard entries.
     */
    public List<LeaderboardEntry> getAreaTop(int areaId, LeaderboardCriteria criteria, int limit) {
        // Order and count come from the repository rows as returned; nothing here sorts or filters
        // them.
        List<AreaPlayerStatsRepository.LeaderboardRow> rows =
            AreaPlayerStatsRepository.findTopByArea(areaId, criteria, limit);

        // A one-element array lets the lambda advance the counter, since captured locals must be
        // effectively final; with rows mapped in stream order, three rows get ranks 1, 2 and 3.
        int[] rank = {1};
        return rows.stream()
            .map(row -> new LeaderboardEntry(
                rank[0]++,
                row.playerName() != null ? row.playerName() : "Unknown",
                formatAreaValue(criteria, row.entity())
            ))
            .toList();
    }

    /**
     * Gets global leaderboard entries.
     */
    public List<LeaderboardEntry> getGlobalTop(LeaderboardCriteria criteria, int limit) {
        List<PlayerGlobalStatsRepository.LeaderboardRow> rows =
            PlayerGlobalStatsRepository.findTop(criteria, limit);

        // Same ranking and name fallback as getAreaTop, applied to global stat rows.
        int[] rank = {1};
        return rows.stream()
            .map(row -> new LeaderboardEntry(
                rank[0]++,
                row.playerName() != null ? row.playerName() : "Unknown",
                formatGlobalValue(criteria, row.entity())
            ))
            .toList();
    }

    /**
     * Formats an area stat value as a display string based on the criteria.
     */
    public String formatAreaValue(LeaderboardCriteria criteria, AreaPlayerStatsEntity e) {
        // Duration criteria show a dash when the stored millisecond value is zero or negative,
        // while count criteria print the raw number, zero included.
        return switch (criteria) {
            // ── Record stats ────────────────────────────────────────
            case RECORD_DURATION -> e.getRecordDuration() > 0
                ? formatDuration(Duration.ofMillis(e.getRecordDuration()))
                : "-";
            case RECORD_NB_ACTIONS -> String.valueOf(e.getRecordNbActions());
            case RECORD_NB_STEPS   -> String.valueOf(e.getRecordNbSteps());
            case RECORD_NB_BONUS   -> String.valueOf(e.getRecordNbBonus());

            // ── Per-area activity ────────────────────────────────────
            case NB_VICTORIES     -> String.valueOf(e.getNbVictories());
            case AREA_NB_ENTRIES  -> String.valueOf(e.getNbEntries());
            // Total time follows the same rule: 65000 ms gives 1m05s, and 0 gives a dash.
            case AREA_TOTAL_TIME_SPENT -> e.getTotalTimeSpent() > 0
                ? formatDuration(Duration.ofMillis(e.getTotalTimeSpent()))
                : "-";
            case AREA_TOTAL_NB_STEPS   -> String.valueOf(e.getTotalNbSteps());
            case AREA_TOTAL_NB_ACTIONS -> String.valueOf(e.getTotalNbActions());

            // ── First-run-won stats ──────────────────────────────────
            case FIRST_RUN_WON_DURATION -> e.getFirstRunWonDuration() > 0
                ? formatDuration(Duration.ofMillis(e.getFirstRunWonDuration()))
                : "-";
            case FIRST_RUN_WON_NB_ACTIONS -> String.valueOf(e.getFirstRunWonNbActions());
            case FIRST_RUN_WON_NB_STEPS   -> String.valueOf(e.getFirstRunWonNbSteps());
            case FIRST_RUN_WON_NB_BONUS   -> String.valueOf(e.getFirstRunWonNbBonus());

            // ── Other criteria → not available for area leaderboards ─────
            default -> "-";
        };
    }


    /**
     * Global counterpart of formatAreaValue: only global criteria produce a value, so a per-area
     * criteria passed here shows a dash.
     */
    private String formatGlobalValue(LeaderboardCriteria criteria, PlayerGlobalStatsEntity e) {
        return switch (criteria) {
            case NB_UNIQUE_AREAS_WON -> String.valueOf(e.getNbUniqueAreasWon());
            case NB_TOTAL_VICTORIES  -> String.valueOf(e.getNbTotalVictories());
            case GLOBAL_NB_ENTRIES   -> String.valueOf(e.getNbEntries());
            case GLOBAL_TOTAL_TIME_SPENT -> e.getTotalTimeSpent() > 0
                ? formatDuration(Duration.ofMillis(e.getTotalTimeSpent()))
                : "-";
            case GLOBAL_TOTAL_NB_STEPS   -> String.valueOf(e.getTotalNbSteps());
            case GLOBAL_TOTAL_NB_ACTIONS -> String.valueOf(e.getTotalNbActions());
            case NB_UNIQUE_BONUS_OBTAINED -> String.valueOf(e.getNbUniqueBonusObtained());

            // ── Other criteria → not available for global leaderboards ─────
            default -> "-";
        };
    }

    /**
     * Picks the coarsest unit present: hours are total hours, minutes and seconds are remainders,
     * and milliseconds appear only below one minute.
     */
    private String formatDuration(Duration d) {
        long h  = d.toHours();
        long m  = d.toMinutesPart();
        long s  = d.toSecondsPart();
        long ms = d.toMillisPart();
        // 3723004 ms is 1 h, 2 min, 3 s and 4 ms, printed 1h02m03s; a 26-hour value prints
        // 26h00m00s because hours are not wrapped into days.
        if (h > 0) return String.format("%dh%02dm%02ds", h, m, s);
        // 65000 ms prints 1m05s, and the milliseconds are dropped.
        if (m > 0) return String.format("%dm%02ds", m, s);
        // 4250 ms prints 4.250s, with the millisecond part zero-padded to three digits.
        return String.format("%d.%03ds", s, ms);
    }
}
