/*
 * Runs the steps that follow a player's win in an area, in a fixed order. First the victory
 * checkpoint is stored. Next the previous player and area stats are read and the new result is
 * saved through GlobalStatsUpdateService. Bonuses collected during the run are recorded, then
 * AreaPlayerWinAndLeaveEvent is fired. Last, a summary is optionally sent to the player. The
 * summary compares the run against the stats read before saving, to mark new personal or area
 * records.
 */
package eu.jaltano.area.service.area;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.event.AreaPlayerWinAndLeaveEvent;
import eu.jaltano.area.event.PlayerLeftAreaEvent;
import eu.jaltano.area.stats.AreaPlayerStats;
import eu.jaltano.area.stats.entity.AreaGlobalStatsEntity;
import eu.jaltano.area.stats.entity.AreaPlayerStatsEntity;
import eu.jaltano.area.stats.mapper.AreaPlayerStatsMapper;
import eu.jaltano.area.stats.repository.AreaGlobalStatsRepository;
import eu.jaltano.area.stats.repository.AreaPlayerStatsRepository;
import eu.jaltano.area.stats.service.GlobalStatsUpdateService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.bonus.BonusRegistry;
import eu.jaltano.component.bonus.repository.BonusObtainedRepository;
import eu.jaltano.player.LEPlayers;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Processes all the steps that need to be executed when a player reaches the
 * victory in an area.
 */
public class AreaVictoryProcessingService {

    /**
     * Put between each translated label and its value in the summary lines.
     */
    private static final String SEPARATOR = ": ";
    private static AreaVictoryProcessingService INSTANCE;

    private AreaVictoryProcessingService() {
    }

    public static AreaVictoryProcessingService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaVictoryProcessingService();
        }
        return INSTANCE;
    }

    /**
     * The order matters: stats are saved before the event fires, so listeners get both the old and
     * the new stats, and the summary is built from the same snapshot.
     */
    public void processVictory(Player player, Area area, PlayerLeftAreaEvent event, LocalDateTime playerEnteredAreaDateTime, int nbStep, int nbAction, boolean tainted) {
        setPlayerVictoryCheckpoint(player, event);
        VictoryStats stats = computeAndSaveStats(player.getUniqueId(), area, playerEnteredAreaDateTime, nbStep, nbAction, tainted);
        fireVictoryEvent(player, area, event, stats);
        displayStatsIfEnabled(player, stats);
    }

    private void setPlayerVictoryCheckpoint(Player player, PlayerLeftAreaEvent event) {
        // Stores a clone, so later changes to the event's location object do not move the
        // checkpoint.
        LEPlayers.getInstance()
            .findLEPlayer(player)
            .setCurrentVictoryCheckpoint(event.getLastPlayerLocationInsideArea().clone());
    }

    /**
     * The run duration is measured from the entry time up to this call, so it includes any delay
     * between reaching victory and this method running.
     */
    private VictoryStats computeAndSaveStats(UUID playerUUID, Area area, LocalDateTime playerEnteredAreaDateTime, int nbStep, int nbAction, boolean tainted) {
        Duration duration = Duration.between(playerEnteredAreaDateTime, LocalDateTime.now());

        // Both lookups happen before onPlayerWon, so they hold the records from before this run
        // and may be null when none exist.
        AreaPlayerStats oldStats = AreaPlayerStatsRepository.findByAreaAndPlayer(area.getAreaId(), playerUUID)
                .map(AreaPlayerStatsMapper::toDomain)
                .orElse(null);
        AreaGlobalStatsEntity oldAreaGlobalStats = AreaGlobalStatsRepository.find(area.getAreaId()).orElse(null);

        Set<Integer> bonusObtainedThisRun = BonusRegistry.getInstance().getBonusObtainedThisRun(playerUUID);
        // Counts every bonus taken this run, including ones the player had already obtained in
        // earlier runs.
        int nbBonusWon = bonusObtainedThisRun.size();
        int totalBonusInArea = area.getComponents(ComponentType.BONUS).size();

        AreaPlayerStatsEntity newStatsEntity = GlobalStatsUpdateService.getInstance().onPlayerWon(
            area.getAreaId(), playerUUID, duration, nbStep, nbAction, nbBonusWon, tainted);
        AreaPlayerStats newStats = AreaPlayerStatsMapper.toDomain(newStatsEntity);

        // All bonuses of the run share one timestamp. Only the ones newly inserted count as
        // unique: with 3 bonuses this run, of which 1 was already stored, newUnique is 2, and
        // onBonusConfirmed is skipped when it stays 0.
        if (nbBonusWon > 0) {
            String obtainedAt = Instant.now().toString();
            int newUnique = 0;
            for (int bonusComponentId : bonusObtainedThisRun) {
                if (BonusObtainedRepository.insertIfAbsent(bonusComponentId, playerUUID, obtainedAt)) {
                    newUnique++;
                }
            }
            if (newUnique > 0) {
                GlobalStatsUpdateService.getInstance().onBonusConfirmed(playerUUID, newUnique);
            }
        }

        return new VictoryStats(oldStats, newStats, duration, nbStep, nbAction, oldAreaGlobalStats, nbBonusWon, totalBonusInArea, tainted);
    }

    private void fireVictoryEvent(Player player, Area area, PlayerLeftAreaEvent event, VictoryStats stats) {
        Bukkit.getServer().getPluginManager().callEvent(new AreaPlayerWinAndLeaveEvent(
            player,
            area,
            stats.newStats,
            stats.oldStats,
            event.getLastPlayerLocationInsideArea()));
    }

    private void displayStatsIfEnabled(Player player, VictoryStats stats) {
        // The whole summary is skipped unless the config flag is true.
        if (!JaltaNoPlugin.getInstance().getConfig().getBoolean("show_stats_on_player_left_area")) {
            return;
        }

        // Counts as a first victory when there are no old stats or the old stats show no win; in
        // that case no record suffixes are shown.
        boolean isFirstVictory = stats.oldStats == null || !stats.oldStats.hasWon();

        List<String> messages = new ArrayList<>();

        if (isFirstVictory) {
            messages.add(ChatColor.GOLD.toString() + ChatColor.BOLD + "★★★ "
                + TranslationUtils.getTranslation(player, "messages.first_victory") + " ★★★");
        } else {
            messages.add(ChatColor.GREEN.toString() + ChatColor.BOLD + "★ "
                + TranslationUtils.getTranslation(player, "messages.victory_stats_header") + " ★");
        }

        String durationValue = DurationFormatUtils.formatDurationHMS(stats.runDuration.toMillis());
        String durationLine = ChatColor.BOLD + TranslationUtils.getTranslation(player, "messages.duration")
            + SEPARATOR + ChatColor.BOLD.toString() + ChatColor.GOLD + durationValue;
        // Record suffixes are added only for untainted, non-first wins, which also ensures
        // oldStats is non-null in the branches below.
        if (!isFirstVictory && !stats.tainted) {
            durationLine += getDurationRecordSuffix(player, stats);
        }
        messages.add(durationLine);

        String actionsLine = ChatColor.BOLD + TranslationUtils.getTranslation(player, "messages.nbactions")
            + SEPARATOR + ChatColor.BOLD.toString() + ChatColor.GOLD + stats.runNbActions;
        if (!isFirstVictory && !stats.tainted) {
            // A missing area record is passed as 0, which getIntRecordSuffix treats as no record,
            // so the run is then announced as an area record.
            actionsLine += getIntRecordSuffix(player, stats.runNbActions,
                stats.oldStats.recordNbActions(),
                stats.oldAreaGlobalStats != null ? stats.oldAreaGlobalStats.getBestRecordNbActions() : 0);
        }
        messages.add(actionsLine);

        String stepsLine = ChatColor.BOLD + TranslationUtils.getTranslation(player, "messages.nbsteps")
            + SEPARATOR + ChatColor.BOLD.toString() + ChatColor.GOLD + stats.runNbSteps;
        if (!isFirstVictory && !stats.tainted) {
            stepsLine += getIntRecordSuffix(player, stats.runNbSteps,
                stats.oldStats.recordNbSteps(),
                stats.oldAreaGlobalStats != null ? stats.oldAreaGlobalStats.getBestRecordNbSteps() : 0);
        }
        messages.add(stepsLine);

        // The bonus tally, e.g. 2 / 5, appears only when the area contains bonus components.
        if (stats.totalBonusInArea > 0) {
            messages.add(ChatColor.BOLD.toString() + ChatColor.GOLD + "🏆 "
                + stats.nbBonusWon + " / " + stats.totalBonusInArea);
        }

        // Tainted runs get this warning line in place of any record suffixes.
        if (stats.tainted) {
            messages.add(ChatColor.GRAY
                + TranslationUtils.getTranslation(player, "messages.tainted_run_warning"));
        }

        player.sendMessage(messages.toArray(new String[0]));
    }

    /**
     * An area record takes precedence; a personal record is shown only if the run strictly beats
     * the player's earlier recorded duration.
     */
    private String getDurationRecordSuffix(Player player, VictoryStats stats) {
        Duration runDuration = stats.runDuration;
        AreaGlobalStatsEntity areaGlobal = stats.oldAreaGlobalStats;

        if (isNewAreaRecord(runDuration, areaGlobal)) {
            return ChatColor.GREEN + " ★★★ "
                + TranslationUtils.getTranslation(player, "messages.area_record");
        }

        AreaPlayerStats old = stats.oldStats;
        if (old != null && old.hasWon() && old.recordDuration() != null
            && runDuration.compareTo(old.recordDuration()) < 0) {
            return ChatColor.GREEN + " ★ "
                + TranslationUtils.getTranslation(player, "messages.personal_record");
        }

        return "";
    }

    /**
     * The stored best is compared in milliseconds with a strict less-than, so matching the record
     * exactly is not a new one. A missing entry or a best of 0 counts as no record yet, so any run
     * wins.
     */
    private boolean isNewAreaRecord(Duration runDuration, AreaGlobalStatsEntity areaGlobal) {
        if (areaGlobal != null && areaGlobal.getBestRecordDuration() > 0) {
            return runDuration.toMillis() < areaGlobal.getBestRecordDuration();
        } else {
            return areaGlobal == null || areaGlobal.getBestRecordDuration() == 0;
        }
    }

    /**
     * Lower is better and 0 means no record. With run 40, area record 35 and personal record 50,
     * the area check fails and the personal check passes, so the personal suffix is returned; a
     * tie yields an empty string.
     */
    private String getIntRecordSuffix(Player player, int runValue, int personalRecord, int areaRecord) {
        if (areaRecord == 0 || runValue < areaRecord) {
            return ChatColor.GREEN + " ★★★ "
                + TranslationUtils.getTranslation(player, "messages.area_record");
        }
        if (personalRecord == 0 || runValue < personalRecord) {
            return ChatColor.GREEN + " ★ "
                + TranslationUtils.getTranslation(player, "messages.personal_record");
        }
        return "";
    }

    /**
     * Snapshot of one run's values together with the stats read before saving; it is used by both
     * the event and the summary.
     */
    private record VictoryStats(
            AreaPlayerStats oldStats,
            AreaPlayerStats newStats,
            Duration runDuration,
            int runNbSteps,
            int runNbActions,
            AreaGlobalStatsEntity oldAreaGlobalStats,
            int nbBonusWon,
            int totalBonusInArea,
            boolean tainted) {
    }
}
