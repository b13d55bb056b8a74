package eu.jaltano.multilevelrace.controller;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.service.RaceResumeService;
import eu.jaltano.multilevelrace.service.RaceTeleportHelper;
import eu.jaltano.multilevelrace.service.ScoreboardService;

import java.util.Optional;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Puts players back at their unfinished race state on join, respawn or
 * {@code race tp}.
 *
 * <p>If {@link RaceResumeService} finds an unfinished entry, the player is
 * teleported there, a resume chat line is sent and the scoreboard is
 * updated.</p>
 */
public final class RaceResumeController {

    private RaceResumeController() {
    }

    /**
     * Called on join. Schedules the teleport on the next tick when an
     * unfinished entry exists. Spectators are never teleported.
     */
    public static void onPlayerJoin(Player player) {
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        Optional<RaceResumeService.ResumeTarget> oTarget = RaceResumeService.getInstance().findResumeTarget(player.getUniqueId());
        if (oTarget.isEmpty()) {
            return;
        }
        RaceResumeService.ResumeTarget target = oTarget.get();
        JaltaNoPlugin plugin =  JaltaNoPlugin.getInstance();
        // Runs on the next tick, not during the join event; the online check covers a player who
        // leaves before it runs.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    return;
                }
                RaceTeleportHelper.teleportWithRetry(player, target.destination(),
                        "resume on join build=" + target.build().getName());
                TranslationUtils.sendTranslatedMessage(player, "race.resume.teleported",
                        target.build().getName(),
                        target.levelOrderIndex() + 1,
                        target.build().getLevels().size());
                ScoreboardService.getInstance().applyToPlayer(player, target.build());
            }
        }.runTask(plugin);
    }

    /**
     * Called on {@code PlayerRespawnEvent}. Sets the respawn {@link org.bukkit.Location}
     * to the resume target.
     */
    public static void onPlayerRespawn(Player player, PlayerRespawnEvent event) {
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }
        Optional<RaceResumeService.ResumeTarget> oTarget = RaceResumeService.getInstance().findResumeTarget(player.getUniqueId());
        if (oTarget.isEmpty()) {
            return;
        }
        RaceResumeService.ResumeTarget target = oTarget.get();
        // Only changes the respawn location; the event performs the actual move, so no teleport
        // call is made here.
        event.setRespawnLocation(target.destination());
        TranslationUtils.sendTranslatedMessage(player, "race.resume.respawned",
                target.build().getName(),
                target.levelOrderIndex() + 1,
                target.build().getLevels().size());
        ScoreboardService.getInstance().applyToPlayer(player, target.build());
    }

    /**
     * Teleports the player back to {@code build}'s unfinished state if they
     * have one, and reports whether it did so the caller can fall back to the
     * plain spawn-anchor teleport otherwise. Spectators are never teleported.
     */
    public static boolean resumeOrSpawn(Player player, Build build) {
        // Returning false for spectators makes tp fall through to the spawn-anchor teleport.
        if (player.getGameMode() == GameMode.SPECTATOR) {
            return false;
        }
        Optional<RaceResumeService.ResumeTarget> oTarget = RaceResumeService.getInstance().findResumeTarget(player.getUniqueId());
        // Resumes only when the saved target belongs to this Build; a null id on either side
        // always falls back to the spawn anchor.
        if (oTarget.isEmpty() || oTarget.get().build().getId() == null
                || build.getId() == null
                || !oTarget.get().build().getId().equals(build.getId())) {
            return false;
        }
        RaceResumeService.ResumeTarget target = oTarget.get();
        RaceTeleportHelper.teleportWithRetry(player, target.destination(),
                "tp <name> resume build=" + build.getName());
        TranslationUtils.sendTranslatedMessage(player, "race.tp.resuming", build.getName(),
                target.levelOrderIndex() + 1, target.build().getLevels().size());
        ScoreboardService.getInstance().applyToPlayer(player, build);
        return true;
    }
}
