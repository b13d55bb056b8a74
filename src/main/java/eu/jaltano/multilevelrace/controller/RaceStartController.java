package eu.jaltano.multilevelrace.controller;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.multilevelrace.service.RaceStartService;
import eu.jaltano.multilevelrace.service.ScoreboardService;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Handles {@code /jaltano race start <build>}: dispatches to
 * {@link RaceStartService#start(Player, Build)} after first verifying that the
 * build is ready (state {@link BuildState#GENERATED} or {@link BuildState#COMPLETE}
 * and an exit teleporter is wired on every level).
 *
 * <p>Messaging contract:
 * <ul>
 *   <li>precondition failure → one {@code race.start.precondition.not_ready}
 *       message;</li>
 *   <li>success → {@code race.start.broadcast} sent to every online member of
 *       every promoted group and to the issuer;</li>
 *   <li>warning case (start with 0 promoted groups) → still the broadcast, plus a
 *       {@code race.start.warning.empty_wave} line for the issuer.</li>
 * </ul>
 *
 * <p>Every {@link AbstractLasersException} thrown while starting is rendered for
 * {@code admin} via {@link TranslationUtils#sendExceptionMessage}.
 */
public final class RaceStartController {

    private RaceStartController() {
    }

    /**
     * Entry point for {@code race start <build>}.
     *
     * @param admin issuer of the command (locale resolved from this entity).
     * @param name  target build name.
     */
    public static void start(Player admin, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            // The failed-state check runs before the state test so a failed build gets its own
            // refusal rather than the generic not_ready line.
            if (RaceController.refuseIfFailedState(admin, build)) {
                return;
            }
            BuildState state = build.getState();
            // Any state other than GENERATED or COMPLETE is refused; the third argument lists the
            // accepted states for the message.
            if (state != BuildState.GENERATED && state != BuildState.COMPLETE) {
                TranslationUtils.sendTranslatedMessage(admin,
                    "race.start.precondition.not_ready",
                    build.getName(), state.name(),
                    BuildState.GENERATED.name() + " or " + BuildState.COMPLETE.name());
                return;
            }
            // A build is only ready to be raced if EVERY level has an exit teleporter
            // wired. Refuse the start (and name the offending level) so the issue is
            // caught before players are teleported.
            for (BuildLevel level : build.getLevels()) {
                // Only copy index 1 is probed for an exit teleporter, so the check covers one copy
                // per level, not every copy.
                if (RaceManager.getInstance().findExitTeleporter(build.getId(), level.getOrderIndex(), 1).isEmpty()) {
                    TranslationUtils.sendTranslatedMessage(admin,
                        "race.start.precondition.not_ready",
                        build.getName(), state.name(), "exit teleporter on level '" + level.getLevelName() + "'");
                    return;
                }
            }

            RaceStartService.StartOutcome out = RaceStartService.getInstance().start(admin, build);
            // A null run means the service refused the start; it has already done any messaging,
            // so nothing more is sent here.
            if (out.run() == null) {
                // The start was refused by the service.
                return;
            }

            // Members of a cancelled earlier run get their scoreboard reset before the new board
            // is applied below, so a player in both sets ends up showing the new build's board.
            for (Player w : out.previousMembersToWarn()) {
                ScoreboardService.getInstance().restoreDefaultFor(w);
                TranslationUtils.sendTranslatedMessage(w,
                    "race.start.warning.previous_run_cancelled", build.getName());
            }
            // Apply the per-build race scoreboard to every online member of the
            // promoted groups.
            for (RunGroup g : out.promotedGroups()) {
                for (UUID uuid : g.getMembers()) {
                    Player p = Bukkit.getPlayer(uuid);
                    // Offline or unknown members are skipped; only online players get the race
                    // scoreboard.
                    if (p != null && p.isOnline()) {
                        ScoreboardService.getInstance().applyToPlayer(p, build);
                    }
                }
            }
            // The issuer gets the broadcast separately, so an issuer who is also a promoted member
            // receives it twice.
            broadcastToWave(out, build.getName(), out.run().getRunIndex(), out.wavedGroupCount());
            TranslationUtils.sendTranslatedMessage(admin,
                "race.start.broadcast",
                build.getName(), out.run().getRunIndex(), out.wavedGroupCount());
            // With zero waved groups the broadcast is still sent, then this extra warning goes to
            // the issuer only.
            if (out.wavedGroupCount() == 0) {
                TranslationUtils.sendTranslatedMessage(admin,
                    "race.start.warning.empty_wave", build.getName());
            }
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(admin, ex);
        }
    }

    /**
     * Sends the broadcast message to every online member of every promoted wave group.
     * Each player receives the message in their own locale via
     * {@link TranslationUtils#sendTranslatedMessage(org.bukkit.command.CommandSender, String, Object...)}.
     */
    private static void broadcastToWave(RaceStartService.StartOutcome out, String buildName, int runIndex, int waveCount) {
        for (RunGroup g : out.promotedGroups()) {
            for (UUID uuid : g.getMembers()) {
                Player p = Bukkit.getPlayer(uuid);
                // Members whose uuid resolves to no player, or who are offline, are skipped
                // silently.
                if (p == null || !p.isOnline()) {
                    continue;
                }
                TranslationUtils.sendTranslatedMessage(p,
                    "race.start.broadcast",
                    buildName, runIndex, waveCount);
            }
        }
    }
}
