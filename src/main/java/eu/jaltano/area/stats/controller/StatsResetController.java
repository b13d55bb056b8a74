/*
 * Handles the progress-reset commands at four scopes: one area for all players, all areas for one
 * player, one player in one area, and everything. The three wide scopes need two calls: without
 * the confirmed flag they only send a caution message, and the reset runs on a later call with the
 * flag set. Each method checks permission before anything else.
 */
package eu.jaltano.area.stats.controller;

import eu.jaltano.area.stats.service.ProgressResetService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.permission.Permission;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class StatsResetController {

    private StatsResetController() {}

    public static void resetAllPlayersForArea(CommandSender sender, int areaId, boolean confirmed) {
        if (!Permission.ADMIN.checkPermissionAndSendMsg(sender)) return;
        if (!confirmed) {
            TranslationUtils.sendTranslatedMessage(sender, "messages.reset_progress_caution_all_players_for_area", areaId);
            return;
        }
        ProgressResetService.getInstance().resetAllPlayersForArea(areaId);
        TranslationUtils.sendTranslatedMessage(sender, "messages.reset_progress_success_all_players_for_area", areaId);
    }

    public static void resetAllAreasForPlayer(CommandSender sender, OfflinePlayer target, boolean confirmed) {
        // The permission check comes before the confirmation step, so an unauthorized sender never
        // sees the caution message.
        if (!checkSelfOrAdmin(sender, target.getUniqueId())) return;
        String name = displayName(target);
        if (!confirmed) {
            TranslationUtils.sendTranslatedMessage(sender, "messages.reset_progress_caution_all_areas_for_player", name);
            return;
        }
        ProgressResetService.getInstance().resetAllAreasForPlayer(target.getUniqueId());
        TranslationUtils.sendTranslatedMessage(sender, "messages.reset_progress_success_all_areas_for_player", name);
    }

    /**
     * Runs immediately with no confirmation step, unlike the wider resets, and touches only one
     * player in one area.
     */
    public static void resetPlayerForArea(CommandSender sender, OfflinePlayer target, int areaId) {
        if (!checkSelfOrAdmin(sender, target.getUniqueId())) return;
        ProgressResetService.getInstance().resetPlayerForArea(areaId, target.getUniqueId());
        TranslationUtils.sendTranslatedMessage(sender, "messages.reset_progress_success_player_for_area", displayName(target), areaId);
    }

    public static void resetAllPlayersAllAreas(CommandSender sender, boolean confirmed) {
        if (!Permission.ADMIN.checkPermissionAndSendMsg(sender)) return;
        if (!confirmed) {
            TranslationUtils.sendTranslatedMessage(sender, "messages.reset_progress_caution_all_players_all_areas");
            return;
        }
        ProgressResetService.getInstance().resetAllPlayersAllAreas();
        TranslationUtils.sendTranslatedMessage(sender, "messages.reset_progress_success_all_players_all_areas");
    }

    /**
     * A player resetting their own progress needs only EDIT; anyone else, including the console,
     * which is never a Player, needs ADMIN.
     */
    private static boolean checkSelfOrAdmin(CommandSender sender, UUID targetUUID) {
        boolean isSelf = sender instanceof Player p && p.getUniqueId().equals(targetUUID);
        Permission required = isSelf ? Permission.EDIT : Permission.ADMIN;
        return required.checkPermissionAndSendMsg(sender);
    }

    /**
     * Falls back to the UUID string when the server has no stored name for the player.
     */
    private static String displayName(OfflinePlayer target) {
        return target.getName() != null ? target.getName() : target.getUniqueId().toString();
    }
}
