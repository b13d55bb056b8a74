package eu.jaltano.multilevelrace.controller;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.multilevelrace.service.RaceStopService;
import eu.jaltano.multilevelrace.service.RaceTeleportHelper;
import eu.jaltano.multilevelrace.service.ScoreboardService;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Handles {@code /jaltano race stop <build>}. Delegates the
 * cancellation to {@link RaceStopService#stop(Build)}, then restores the
 * scoreboard of every affected player, teleports them to the build's
 * spawn anchor and sends them a translated kick line in their own locale.
 * The issuing admin gets a confirmation summary.
 */
public final class RaceStopController {

    private RaceStopController() {
    }

    /**
     * Cancels the active run and reserved groups of the build and broadcasts
     * the kick message. Emits {@code race.stop.no_running_run} to the issuer
     * when there is neither an active run nor a reserved group.
     */
    public static void stop(Player admin, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            int buildId = build.getId();
            // Both checks are taken before stopping, so a build with only reserved groups and no
            // active run can still be stopped.
            boolean hasActive = RaceManager.getInstance().getActiveRun(buildId).isPresent();
            boolean hasReservations = !RaceManager.getInstance().getReservedGroups(buildId).isEmpty();
            if (!hasActive && !hasReservations) {
                TranslationUtils.sendTranslatedMessage(admin,
                    "race.stop.no_running_run", build.getName());
                return;
            }
            RaceStopService.StopOutcome out = RaceStopService.getInstance().stop(build);
            // Restore each affected participant's default scoreboard and teleport
            // them back to the spawn anchor (when one exists) before sending the
            // translated kick line in their locale.
            Location fallback = build.getSpawnAnchorLocation();
            // Order per player: scoreboard reset, then teleport, then kick line, so the message
            // arrives after the player has been moved.
            for (Player p : out.affectedMembers()) {
                ScoreboardService.getInstance().restoreDefaultFor(p);
                // Without a spawn anchor the player is left in place but still gets the scoreboard
                // reset and kick line.
                if (fallback != null) {
                    RaceTeleportHelper.teleportWithRetry(
                        p, fallback, "race stop build=" + build.getName());
                }
                TranslationUtils.sendTranslatedMessage(p,
                    "race.stop.player_broadcast", build.getName());
            }
            // Restore the default scoreboard for anyone else still showing this build's board.
            ScoreboardService.getInstance().restoreAllForBuild(build);
            // The count reported to the admin is the number of affected members, including those
            // with no anchor teleport.
            TranslationUtils.sendTranslatedMessage(admin,
                "race.stop.success", build.getName(), out.affectedMembers().size());
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(admin, ex);
        }
    }
}
