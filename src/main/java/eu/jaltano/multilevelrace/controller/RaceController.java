package eu.jaltano.multilevelrace.controller;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.CleanupKind;
import eu.jaltano.multilevelrace.PlayersPerCopy;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildLockedException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceEditWhileRunningException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceFootprintConflictException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceNothingToResetException;
import eu.jaltano.multilevelrace.inventory.RaceBuilderInventory;
import eu.jaltano.multilevelrace.layout.FootprintConflictFormatter;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.multilevelrace.service.CleanupService;
import eu.jaltano.multilevelrace.service.GenerateService;
import eu.jaltano.multilevelrace.service.RaceStatusLabels;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Controller for the {@code /jaltano race &lt;subcommand&gt;}
 * hierarchy. One static method per subcommand.
 */
public final class RaceController {

    private RaceController() {
        // static-only controller
    }

    /**
     * {@code race create &lt;name&gt;}. Creates a Build with
     * {@link PlayersPerCopy#SOLO} and one Copy. Opens the
     * {@link RaceBuilderInventory} for player callers.
     */
    public static void create(CommandSender sender, String name) {
        try {
            Build build = BuildService.getInstance().createBuild(name, PlayersPerCopy.SOLO, 1);
            TranslationUtils.sendTranslatedMessage(sender, "race.create.success", name);

            if (sender instanceof Player player) {
                LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player);
                // Let any exception propagate to the outer catch so the user
                // sees the proper mapped message.
                lePlayer.getInventoryManager().openLEInventory(new RaceBuilderInventory(lePlayer, build));
            }
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(sender, ex);
        }
    }

    /**
     * {@code race list} — one summary line per Build. Non-admin senders see
     * only GENERATED or COMPLETE Builds, in a shorter format.
     */
    public static void list(CommandSender sender) {
        boolean isAdmin = sender.hasPermission("lasers.admin");
        List<Build> builds = BuildService.getInstance().findAll();
        if (builds.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(sender, "race.list.empty");
            return;
        }
        TranslationUtils.sendTranslatedMessage(sender, "race.list.header");
        for (Build b : builds) {
            // Non-admins see only GENERATED and COMPLETE Builds; if every Build is filtered out,
            // they see the header with no lines.
            if (!isAdmin && b.getState() != BuildState.GENERATED
                    && b.getState() != BuildState.COMPLETE) {
                continue;
            }
            String flags = RaceStatusLabels.listFlags(b, sender);
            if (isAdmin) {
                TranslationUtils.sendTranslatedMessage(sender, "race.list.line",
                        b.getName(), b.getState().name(), b.getLevels().size(),
                        b.getPlayersPerCopy().name(), b.getCopiesCount(), flags);
                continue;
            }
            TranslationUtils.sendTranslatedMessage(sender, "race.list.player.line",
                    b.getName(), b.getState().name(), b.getLevels().size(), flags);
        }
    }

    /**
     * {@code race edit &lt;name&gt;} — opens the {@link RaceBuilderInventory}
     * for an existing Build.
     *
     * <p>Refused when the Build is currently running
     * ({@link MultiLevelRaceEditWhileRunningException}) or in a failed state.</p>
     */
    public static void edit(Player player, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);

            // A Build without an id has no stored runs, so the running-run lookup is skipped for
            // it.
            if (build.getId() != null && RaceRunRepository.hasRunningRun(build.getId())) {
                throw new MultiLevelRaceEditWhileRunningException(build.getName());
            }
            if (refuseIfFailedState(player, build)) {
                return;
            }

            LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player);
            lePlayer.getInventoryManager().openLEInventory(
                    new RaceBuilderInventory(lePlayer, build));
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player, ex);
        }
    }

    /**
     * {@code race addlevel &lt;targetBuild&gt; &lt;lvlName&gt;}.
     *
     * <p>The download is asynchronous: an immediate "downloading" message is
     * sent, then the success/failure message arrives when the download
     * completes.</p>
     */
    public static void addLevel(Player player, String name, String levelName) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            TranslationUtils.sendTranslatedMessage(player, "race.addlevel.downloading", levelName);
            BuildService.getInstance().addLevel(build, levelName,
                    created -> TranslationUtils.sendTranslatedMessage(player, "race.addlevel.success",
                            levelName, created.getOrderIndex() + 1),
                    ex -> TranslationUtils.sendExceptionMessage(player, ex));
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player, ex);
        }
    }

    // -------------------------------------------------------------------
    // Destructive Build commands. A clean DRAFT is deleted directly; every
    // other delete/reset needs a {@code confirm} token, surfaced as a
    // clickable hint on the un-confirmed call.
    // -------------------------------------------------------------------

    /**
     * {@code race delete &lt;name&gt;}.
     *
     * <ul>
     *     <li>{@link BuildState#DRAFT} Build with zero placements: deleted
     *         immediately.</li>
     *     <li>Every other state, or a DRAFT carrying placements, returns a
     *         clickable prompt asking the caller to re-issue the command with
     *         {@code confirm}.</li>
     * </ul>
     */
    public static void delete(Player player, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            if (build.getState() == BuildState.DRAFT) {
                int levelCount = build.getLevels().size();
                int placementCount = RaceBuildPlacementRepository.countByBuildId(build.getId());
                if (placementCount == 0) {
                    BuildService.getInstance().deleteBuildIfClean(build);
                    TranslationUtils.sendTranslatedMessage(player, "race.delete.draft.done",
                            name, levelCount);
                    // Placement count is checked only for DRAFT here; a DRAFT with zero placements
                    // is the one case deleted without confirm.
                    return;
                }
                // Placements present → confirm prompt.
                sendConfirmHint(player, "race.delete.needs_confirm", "/jaltano race delete " + name + " confirm",
                        name, build.getState().name(), placementCount);
                return;
            }
            // Any non-DRAFT Build → always require confirm.
            int placementCount = RaceBuildPlacementRepository.countByBuildId(build.getId());
            sendConfirmHint(player, "race.delete.needs_confirm", "/jaltano race delete " + name + " confirm",
                    name, build.getState().name(), placementCount);
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player, ex);
        }
    }

    /** {@code race delete &lt;name&gt; confirm} — destructive path. */
    public static void deleteConfirm(Player player, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            // DRAFT-clean still uses the cheap path (mirrors {@link #delete}).
            if (build.getState() == BuildState.DRAFT
                    && RaceBuildPlacementRepository.countByBuildId(build.getId()) == 0) {
                int levelCount = build.getLevels().size();
                BuildService.getInstance().deleteBuildIfClean(build);
                TranslationUtils.sendTranslatedMessage(player, "race.delete.draft.done",
                        name, levelCount);
                return;
            }
            // Inner try keeps cleanup failures from reaching the outer catch: a locked Build gets
            // its mapped message, any other runtime failure gets the generic delete failure line.
            try {
                CleanupService.getInstance().cleanup(player, build, CleanupKind.DELETE);
                TranslationUtils.sendTranslatedMessage(player, "race.delete.confirm.success", name);
            } catch (MultiLevelRaceBuildLockedException ex) {
                TranslationUtils.sendExceptionMessage(player, ex);
            } catch (RuntimeException ex) {
                // Runtime failures during cleanup surface here.
                TranslationUtils.sendTranslatedMessage(player, "race.delete.failed",
                        name, ex.getMessage() != null ? ex.getMessage() : "internal error");
            }
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player, ex);
        }
    }

    /** {@code race reset &lt;name&gt;} — clickable prompt. */
    public static void reset(Player player, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            int placementCount = RaceBuildPlacementRepository.countByBuildId(build.getId());
            // Pure DRAFT with nothing to clean → refuse (nothing-to-reset).
            if (build.getState() == BuildState.DRAFT && placementCount == 0) {
                TranslationUtils.sendExceptionMessage(player, new MultiLevelRaceNothingToResetException(name));
                return;
            }
            sendConfirmHint(player, "race.reset.needs_confirm", "/jaltano race reset " + name + " confirm",
                    name, build.getState().name(), placementCount);
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player, ex);
        }
    }

    /** {@code race reset &lt;name&gt; confirm} — destructive path. */
    public static void resetConfirm(Player player, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            // Checked again on the confirm path so a direct "confirm" call cannot reset a clean
            // DRAFT.
            if (build.getState() == BuildState.DRAFT
                    && RaceBuildPlacementRepository.countByBuildId(build.getId()) == 0) {
                TranslationUtils.sendExceptionMessage(player, new MultiLevelRaceNothingToResetException(name));
                return;
            }
            try {
                CleanupService.getInstance().cleanup(player, build, CleanupKind.RESET);
                TranslationUtils.sendTranslatedMessage(player, "race.reset.success", name);
            } catch (MultiLevelRaceBuildLockedException ex) {
                TranslationUtils.sendExceptionMessage(player, ex);
            } catch (RuntimeException ex) {
                TranslationUtils.sendTranslatedMessage(player, "race.reset.failed",
                        name, ex.getMessage() != null ? ex.getMessage() : "internal error");
            }
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player, ex);
        }
    }

    /**
     * {@code race generate &lt;name&gt;}. Delegates to
     * {@link GenerateService#generate(Player, Build)}; this controller only
     * surfaces errors.
     */
    public static void generate(Player player, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            if (refuseIfFailedState(player, build)) {
                return;
            }
            GenerateService.getInstance().generate(player, build);
        } catch (MultiLevelRaceFootprintConflictException ex) {
            player.sendMessage(FootprintConflictFormatter.format(player,
                    ex.getBuildName(), ex.getConflict()));
        } catch (AbstractLasersException ex) {
            // Only the invalid-state error code gets the extra reset hint; every other error is
            // reported alone.
            if ("race.error.invalid_state".equals(ex.getCode())) {
                // Follow the invalid-state error with an actionable reset hint.
                TranslationUtils.sendExceptionMessage(player, ex);
                sendConfirmHint(player, "race.generate.precondition.hint",
                        "/jaltano race reset " + name + " confirm", name);
            } else {
                TranslationUtils.sendExceptionMessage(player, ex);
            }
        }
    }

    /**
     * {@code race continue &lt;name&gt;} — thin delegator to
     * {@link RaceContinueController}.
     */
    public static void continueGen(Player player, String name) {
        RaceContinueController.continueBuild(player, name);
    }

    /**
     * Gives the exit-teleporter wand for a GENERATED or COMPLETE Build.
     */
    public static void getExitTeleporterItem(Player player, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            if (refuseIfFailedState(player, build)) {
                return;
            }
            // The wand is only handed out for GENERATED and COMPLETE Builds.
            BuildState state = build.getState();
            if (state != BuildState.GENERATED && state != BuildState.COMPLETE) {
                TranslationUtils.sendTranslatedMessage(player, "race.error.invalid_state",
                        name, BuildState.GENERATED.name() + " or " + BuildState.COMPLETE.name(), state.name());
                return;
            }
            RaceExitTeleporterController.giveWand(player, build);
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player, ex);
        }
    }

    /**
     * {@code race start &lt;name&gt;} — thin delegator to
     * {@link RaceStartController}.
     */
    public static void start(Player player, String name) {
        RaceStartController.start(player, name);
    }

    /**
     * {@code race stop &lt;name&gt;} — thin delegator to
     * {@link RaceStopController}.
     */
    public static void stop(Player player, String name) {
        RaceStopController.stop(player, name);
    }

    /**
     * {@code race tp &lt;name&gt;}.
     *
     * <p>Refused unless the Build is placed, and refused if any Level lacks
     * an exit teleporter. Otherwise the player is put back at their unfinished
     * state if one exists, else at the Build's spawn anchor.</p>
     */
    public static void tp(Player player, String name) {
        try {
            Build build = BuildService.getInstance().requireByName(name);
            BuildState state = build.getState();
            // Lists refused states explicitly, so any other state, including GENERATED and
            // COMPLETE, passes this check.
            if (state == BuildState.GENERATION_FAILED || state == BuildState.CONTINUATION_FAILED
                    || state == BuildState.DRAFT || state == BuildState.GENERATING
                    || state == BuildState.CONTINUING) {
                TranslationUtils.sendTranslatedMessage(player, "race.error.invalid_state",
                        name, BuildState.GENERATED.name() + " or " + BuildState.COMPLETE.name(), state.name());
                return;
            }
            // Every Level needs an exit teleporter, or the player could not leave it.
            for (BuildLevel level : build.getLevels()) {
                // Looks up the exit teleporter of copy 1 only, for each Level by its order index.
                if (RaceManager.getInstance().findExitTeleporter(build.getId(), level.getOrderIndex(), 1)
                        .isEmpty()) {
                    TranslationUtils.sendTranslatedMessage(player, "race.tp.refused_incomplete_teleporters",
                            name, level.getLevelName());
                    return;
                }
            }
            // A saved unfinished state for this Build takes priority over the spawn anchor.
            if (RaceResumeController.resumeOrSpawn(player, build)) {
                return;
            }
            Location anchor = build.getSpawnAnchorLocation();
            // A placed Build can still lack a spawn anchor; the player gets a message instead of a
            // teleport.
            if (anchor == null) {
                TranslationUtils.sendTranslatedMessage(player, "race.tp.no_spawn_anchor", name);
                return;
            }
            player.teleport(anchor);
            TranslationUtils.sendTranslatedMessage(player, "race.tp.spawn", name);
        } catch (AbstractLasersException ex) {
            TranslationUtils.sendExceptionMessage(player, ex);
        }
    }

    /**
     * {@code race results} — thin delegator to {@link ResultsController}.
     */
    public static void results(CommandSender sender, String name, Integer run, Integer page) {
        ResultsController.results(sender, name, run, page);
    }

    /**
     * Refuses a Build in {@link BuildState#GENERATION_FAILED} or
     * {@link BuildState#CONTINUATION_FAILED} by sending the clickable
     * reset+confirm hint.
     *
     * @return {@code true} iff the Build is in a failed state and the hint
     *         was sent.
     */
    public static boolean refuseIfFailedState(Player player, Build build) {
        BuildState s = build.getState();
        // Returns false for every other state, so callers keep running their own state checks
        // after this one.
        if (s != BuildState.GENERATION_FAILED && s != BuildState.CONTINUATION_FAILED) return false;
        sendConfirmHint(player, "race.edit.refused_failed_state",
                "/jaltano race reset " + build.getName() + " confirm", build.getName(), s.name());
        return true;
    }

    /**
     * Sends a translated message that suggests the given command when clicked.
     */
    private static void sendConfirmHint(Player player, String translationCode, String commandToSuggest, Object... args) {
        // Translated for the receiving player, then wrapped so that clicking fills in the command
        // without running it.
        String translation = TranslationUtils.getTranslation(player, translationCode, args);
        Component component = Component.text(translation)
                .clickEvent(ClickEvent.suggestCommand(commandToSuggest));
        player.sendMessage(component);
    }

    /**
     * Informs the sender that a command is not yet implemented and logs the
     * call.
     */
    public static void notYetImplemented(CommandSender sender, String commandName) {
        TranslationUtils.sendTranslatedMessage(sender, "race.not_yet_implemented", commandName);
        JaltaNoPlugin.getInstance().getJaltaNoLogger()
                .fine("Race command '" + commandName + "' invoked by " + sender.getName()
                        + " — not yet implemented (issue 510).");
    }

}
