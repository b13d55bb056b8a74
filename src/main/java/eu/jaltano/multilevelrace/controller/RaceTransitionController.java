package eu.jaltano.multilevelrace.controller;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.service.RaceLabels;
import eu.jaltano.multilevelrace.service.RaceTeleportHelper;
import eu.jaltano.multilevelrace.service.RaceTransitionService;
import eu.jaltano.multilevelrace.service.ScoreboardService;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Inbound adapter for level transitions, triggered when a race exit teleporter
 * is crossed. Delegates to {@link RaceTransitionService} and applies the
 * resulting outcome: teleport to the next level (mid-race) or final cleanup
 * and broadcasts (last level).
 */
public final class RaceTransitionController {

    private RaceTransitionController() {
    }

    /**
     * Called when a race exit teleporter is crossed.
     */
    public static void onExitTeleporterCrossed(Player player,
                                               int buildId,
                                               int copyIndex,
                                               int levelOrderIndex) {
        Optional<RaceTransitionService.TransitionOutcome> maybeOutcome =
            RaceTransitionService.getInstance().processVictory(player, buildId, copyIndex, levelOrderIndex);
        // An empty outcome means the crossing produced no transition, so nothing is applied.
        if (maybeOutcome.isEmpty()) {
            return;
        }
        RaceTransitionService.TransitionOutcome outcome = maybeOutcome.get();
        // Any other outcome subtype is ignored silently.
        if (outcome instanceof RaceTransitionService.MidRaceOutcome mid) {
            applyMidRace(player, mid);
        } else if (outcome instanceof RaceTransitionService.LastLevelOutcome last) {
            applyLastLevel(player, last);
        }
    }

    private static void applyMidRace(Player player, RaceTransitionService.MidRaceOutcome out) {
        // The whole group moves on to the next level, not only the member who crossed the exit.
        for (UUID memberId : out.group().getMembers()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                RaceTeleportHelper.teleportWithRetry(
                    member, out.destination(),
                    "mid-race transition build=" + out.build().getName()
                        + " group=" + out.group().getId());
                // Order indices are zero-based, so the shown level number is index plus one;
                // index 0 of 3 levels displays as "1/3".
                TranslationUtils.sendTranslatedMessage(member,
                    "race.transition.next_level",
                    out.build().getName(),
                    out.nextLevel().getOrderIndex() + 1,
                    out.build().getLevels().size(),
                    out.nextLevel().getLevelName());
            }
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
            "Race transition: player " + player.getName()
                + " advanced to level " + out.nextLevel().getLevelName()
                + " on build " + out.build().getName()
                + " (group " + out.group().getId() + ")");
    }

    /**
     * Steps run in order teleport, scoreboard reset, personal message, then broadcasts, so the
     * finisher reads the broadcasts already at the anchor.
     */
    private static void applyLastLevel(Player player, RaceTransitionService.LastLevelOutcome out) {
        // Teleport the finishing player to the build's spawn anchor when one exists.
        if (out.spawnAnchor() != null) {
            RaceTeleportHelper.teleportWithRetry(
                player, out.spawnAnchor(),
                "last-level transition build=" + out.build().getName()
                    + " group=" + out.group().getId());
        }
        // The player is done with the race: restore their default scoreboard.
        ScoreboardService.getInstance().restoreDefaultFor(player);
        // Personal completion message — always emitted on last-level cross.
        TranslationUtils.sendTranslatedMessage(player,
            "race.finish.personal",
            out.build().getName(),
            RaceLabels.formatDuration(out.durationMs()));
        // Group-completion broadcast (only when this completion finishes the group).
        if (out.groupJustFinished()) {
            // The audience is the build's reserved groups, so the finisher, if still attached to
            // one, gets this as well as the personal message.
            broadcastToBuildAudience(out.build(),
                "race.finish.group_broadcast",
                out.build().getName(),
                RaceLabels.groupLabel(out.group()),
                RaceLabels.formatDuration(out.durationMs()));
        }
        // Run-completion broadcast (only when this completion finishes the run).
        if (out.runJustFinished()) {
            // Run-finished is checked after group-finished, so when the last group completes both
            // broadcasts go out, group first.
            broadcastToBuildAudience(out.build(),
                "race.finish.run_broadcast",
                out.build().getName(), out.run().getRunIndex());
            // Run is now terminal: flip the build's race scoreboard back to
            // the default for everyone still showing it.
            ScoreboardService.getInstance().restoreAllForBuild(out.build());
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
            "Race transition: player " + player.getName()
                + " finished build " + out.build().getName()
                + " (group " + out.group().getId()
                + ", groupFinished=" + out.groupJustFinished()
                + ", runFinished=" + out.runJustFinished() + ")");
    }

    /**
     * Broadcasts a translated message to every online player currently
     * attached to any group reserved for {@code build}.
     *
     * <p>Players are deduplicated by uuid so a player belonging to two
     * groups doesn't get the message twice.
     */
    private static void broadcastToBuildAudience(Build build, String code, Object... args) {
        // An unsaved build has no id to look groups up by, so nothing is broadcast.
        if (build.getId() == null) {
            return;
        }
        Set<UUID> seen = new HashSet<>();
        for (RunGroup g : RaceManager.getInstance().getReservedGroups(build.getId())) {
            for (UUID uuid : g.getMembers()) {
                // Set.add returns false for a uuid already seen, so the first group a player
                // appears in decides delivery.
                if (!seen.add(uuid)) {
                    continue;
                }
                Player p = Bukkit.getPlayer(uuid);
                if (p != null && p.isOnline()) {
                    TranslationUtils.sendTranslatedMessage(p, code, args);
                }
            }
        }
    }
}
