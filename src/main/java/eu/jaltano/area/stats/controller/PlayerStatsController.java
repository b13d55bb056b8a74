/*
 * Prints a player's overall statistics to a command sender, either for the sender itself or, for
 * admins, for any player the server has seen. Both entry points resolve a UUID and a display name
 * and pass them to showStats, which reads the stored totals and sends one translated line per
 * figure.
 */
package eu.jaltano.area.stats.controller;

import eu.jaltano.area.stats.entity.PlayerGlobalStatsEntity;
import eu.jaltano.area.stats.service.PlayerGlobalStatsService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.permission.Permission;

import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerStatsController {

    private PlayerStatsController() {
        // hide the constructor
    }

    public static void showOwnStats(CommandSender sender) {
        // Console senders have no UUID of their own, so they get an error instead of stats.
        if (sender instanceof Player player) {
            showStats(sender, player.getUniqueId(), player.getName());
        } else {
            TranslationUtils.sendTranslatedMessage(sender, "errors.command.unavailable_in_console");
        }
    }

    public static void showOtherStats(CommandSender sender, String targetName) {
        if (!Permission.ADMIN.checkPermissionAndSendMsg(sender)) {
            return;
        }
        // getOfflinePlayer returns an object even for an unknown name, so the played-before and
        // online checks are what reject a player the server has never seen.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            TranslationUtils.sendTranslatedMessage(sender, "errors.player_not_found", targetName);
            return;
        }
        // The stored name can be null; the name typed in the command is shown instead.
        showStats(sender, target.getUniqueId(), target.getName() != null ? target.getName() : targetName);
    }

    /**
     * A player with no stored stats still gets the full list, with every figure at 0 and the time
     * at "00:00:00". The server-wide bonus count is fetched either way, so the bonus line always
     * has its total.
     */
    private static void showStats(CommandSender sender, java.util.UUID targetUUID, String targetName) {
        Optional<PlayerGlobalStatsEntity> opt = PlayerGlobalStatsService.getInstance().getStats(targetUUID);
        int totalServerBonus = PlayerGlobalStatsService.getInstance().getTotalServerBonusCount();

        int nbUniqueAreasWon = opt.map(PlayerGlobalStatsEntity::getNbUniqueAreasWon).orElse(0);
        int nbTotalVictories = opt.map(PlayerGlobalStatsEntity::getNbTotalVictories).orElse(0);
        int nbEntries = opt.map(PlayerGlobalStatsEntity::getNbEntries).orElse(0);
        String totalTimeStr = opt.map(e -> formatDuration(e.getTotalTimeSpent())).orElse("00:00:00");
        int totalNbSteps = opt.map(PlayerGlobalStatsEntity::getTotalNbSteps).orElse(0);
        int totalNbActions = opt.map(PlayerGlobalStatsEntity::getTotalNbActions).orElse(0);
        int nbUniqueBonusObtained = opt.map(PlayerGlobalStatsEntity::getNbUniqueBonusObtained).orElse(0);

        TranslationUtils.sendTranslatedMessage(sender, "messages.stats_header", targetName);
        TranslationUtils.sendTranslatedMessage(sender, "messages.stats_unique_areas_won", nbUniqueAreasWon);
        TranslationUtils.sendTranslatedMessage(sender, "messages.stats_total_victories", nbTotalVictories);
        TranslationUtils.sendTranslatedMessage(sender, "messages.stats_nb_entries", nbEntries);
        TranslationUtils.sendTranslatedMessage(sender, "messages.stats_total_time", totalTimeStr);
        TranslationUtils.sendTranslatedMessage(sender, "messages.stats_total_steps", totalNbSteps);
        TranslationUtils.sendTranslatedMessage(sender, "messages.stats_total_actions", totalNbActions);
        TranslationUtils.sendTranslatedMessage(sender, "messages.stats_bonus_obtained", nbUniqueBonusObtained, totalServerBonus);
    }

    /**
     * Values of 0 or below give "00:00:00"; others use the HMS pattern with milliseconds, so
     * 3723000 ms gives "01:02:03.000".
     */
    private static String formatDuration(long millis) {
        if (millis <= 0) {
            return "00:00:00";
        }
        return DurationFormatUtils.formatDurationHMS(millis);
    }
}
