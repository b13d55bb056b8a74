package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.FinishKind;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.RunGroupStatus;
import eu.jaltano.multilevelrace.RunStatus;
import eu.jaltano.multilevelrace.event.AfterRaceGroupFinishedEvent;
import eu.jaltano.multilevelrace.event.AfterRaceRunFinishedEvent;
import eu.jaltano.multilevelrace.layout.CopyLayout;
import eu.jaltano.multilevelrace.layout.Layout;
import eu.jaltano.multilevelrace.layout.LayoutService;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.repository.RaceRunGroupRepository;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Cross-cutting handler for the race victory transition :
 *   - mid-race (level N &lt; last) → advances the group's current level,
 *     persists it and updates the scoreboard.
 *   - last level → records the solver's finish time; once every member of
 *     the group has finished, marks the group finished and broadcasts
 *     {@link AfterRaceGroupFinishedEvent}. When the last running group of
 *     the run finishes too, broadcasts {@link AfterRaceRunFinishedEvent}.
 *
 * <p>The actual teleportation is done by the caller — this service returns
 * whatever the caller needs via a typed {@link TransitionOutcome}, and
 * performs the side effects (event bus, scoreboard, run state) itself.
 */
public final class RaceTransitionService {

    private static RaceTransitionService INSTANCE;

    private RaceTransitionService() {}

    /**
     * Lazy, unsynchronized singleton. Initialization assumes it is only called from one thread.
     */
    public static RaceTransitionService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RaceTransitionService();
        }
        return INSTANCE;
    }

    /**
     * Records the victory and returns the outcome. The caller is
     * responsible for doing the actual {@code player.teleport(...)}.
     *
     * @param player     the solver
     * @param buildId    the race build the player won on
     * @param copyIndex  the copy the player won on
     * @param wonLevelIndex the level orderIndex the player just won
     * @return the typed transition outcome, or empty if the event was rejected
     *         (unknown build, group or run not running, level out of bounds…)
     */
    public Optional<TransitionOutcome> processVictory(Player player, int buildId, int copyIndex, int wonLevelIndex) {
        Build build = findBuildById(buildId);
        if (build == null) return Optional.empty();

        RunGroup group = RaceManager.getInstance().getReservedGroup(buildId, copyIndex);
        if (group == null || group.getStatus() != RunGroupStatus.RUNNING) return Optional.empty();

        Run activeRun = RaceManager.getInstance().getActiveRun(buildId).orElse(null);
        if (activeRun == null || activeRun.getStatus() != RunStatus.RUNNING) return Optional.empty();

        int totalLevels = build.getLevels().size();
        // Bounds are checked against the list size, but levels are later looked up by orderIndex.
        // This assumes orderIndex values run 0..size-1.
        if (wonLevelIndex < 0 || wonLevelIndex >= totalLevels) {
            // Defensive — corrupted state ? Don't propagate.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "RaceTransitionService: ignoring victory with out-of-bounds level index " + wonLevelIndex
                            + " (build=" + build.getName() + " totalLevels=" + totalLevels + ")");
            return Optional.empty();
        }

        // With 3 levels, only index 2 counts as the last level. Indices 0 and 1 go through the
        // mid-race path.
        boolean isLastLevel = (wonLevelIndex == totalLevels - 1);
        if (isLastLevel) {
            return handleLastLevel(player, build, group, activeRun);
        }
        return handleMidRace(player, build, group, copyIndex, wonLevelIndex);
    }

    private Optional<TransitionOutcome> handleMidRace(Player player, Build build, RunGroup group,
                                                      int copyIndex, int wonLevelIndex) {
        // Detect a duplicate victory (another solver of the group arriving
        // after the first one already advanced currentLevelOrderIndex).
        Integer currentIdx = group.getCurrentLevelOrderIndex();
        // Only a stored index greater than the won index is treated as a duplicate. An equal
        // index, or a null one, proceeds and advances the group.
        if (currentIdx != null && currentIdx > wonLevelIndex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "RaceTransitionService: duplicate mid-race victory for group " + group.getId()
                            + " (current=" + currentIdx + ", won=" + wonLevelIndex + ")");
            return Optional.empty();
        }

        int nextLevelIndex = wonLevelIndex + 1;
        BuildLevel wonLevel = findLevelByOrderIndex(build, wonLevelIndex);
        if (wonLevel == null) return Optional.empty();

        Location origin = build.getOriginLocation();
        if (origin == null || origin.getWorld() == null) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "RaceTransitionService: build " + build.getName() + " has no origin location — cannot transition");
            return Optional.empty();
        }

        Layout layout;
        try {
            layout = LayoutService.getInstance().computeLayout(build, origin);
        } catch (IllegalArgumentException ex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "RaceTransitionService: layout could not be computed for build " + build.getName()
                            + " — cannot transition (" + ex.getMessage() + ")");
            return Optional.empty();
        }
        // copyIndex is 1-based while the layout list is 0-based. For example, copy 1 maps to
        // layout.copies().get(0).
        if (copyIndex < 1 || copyIndex > layout.copies().size()) return Optional.empty();
        CopyLayout copyLayout = layout.copies().get(copyIndex - 1);
        // Returns empty if the layout has no level at nextLevelIndex. In that case no state is
        // advanced and nothing is persisted.
        if (nextLevelIndex >= copyLayout.levels().size()) return Optional.empty();

        // Prefer the next level's checkpoint, fall back to its layout entrance.
        Location destination = RaceManager.getInstance()
                .findAreaRef(build.getId(), copyIndex, nextLevelIndex)
                .map(ref -> RaceResumeService.getInstance().resolveCheckpoint(ref))
                .filter(Objects::nonNull)
                .orElseGet(() -> copyLayout.levels().get(nextLevelIndex).entranceLocation());

        // State + persistence advance before the caller teleports the player.
        RaceRunGroupRepository.updateCurrentLevelOrderIndex(group.getId(), nextLevelIndex);
        group.setCurrentLevelOrderIndex(nextLevelIndex);
        ScoreboardService.getInstance().onGroupProgressed(group);

        // May be null if no level has this orderIndex. The outcome still carries the destination
        // location.
        BuildLevel nextLevel = findLevelByOrderIndex(build, nextLevelIndex);
        return Optional.of(new MidRaceOutcome(build, group, wonLevel, nextLevel, destination));
    }

    private Optional<TransitionOutcome> handleLastLevel(Player player, Build build, RunGroup group, Run activeRun) {
        UUID playerUuid = player.getUniqueId();
        // Set.add returns false when the UUID is already present. The finish is therefore recorded
        // once per player, before timing is taken.
        if (!group.getFinishedMembers().add(playerUuid)) {
            // Duplicate victory from the same player (e.g. they re-entered
            // the last level by accident). Drop it.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "RaceTransitionService: duplicate last-level victory for player " + player.getName()
                            + " (group=" + group.getId() + ")");
            return Optional.empty();
        }
        // The same timestamp is used for the member's finish, the group end and the run end, so
        // all three agree.
        long now = System.currentTimeMillis();
        long durationMs = TimingService.getInstance().recordMemberFinish(player, group, now);

        // Teleport is the caller's responsibility; hand it the lobby anchor.
        Location spawnAnchor = build.getSpawnAnchorLocation();

        // Uses >= rather than ==, so finished members beyond the current member list still
        // complete the group.
        boolean groupJustFinished = (group.getFinishedMembers().size() >= group.getMembers().size());
        boolean runJustFinished = false;
        if (groupJustFinished) {
            group.setStatus(RunGroupStatus.FINISHED);
            group.setFinishedAtMs(now);
            // Clearing the level index marks that the finished group is no longer on any level.
            group.setCurrentLevelOrderIndex(null);
            RaceRunGroupRepository.markFinished(group.getId(), now);
            // This event fires before the run-finished check. Listeners therefore see the group as
            // FINISHED while the run is still RUNNING.
            Bukkit.getPluginManager().callEvent(new AfterRaceGroupFinishedEvent(build, activeRun, group, durationMs));
            ScoreboardService.getInstance().onGroupFinished(group);

            // Was this the last group of the run ?
            runJustFinished = hasNoMoreRunningGroups(activeRun.getId());
            if (runJustFinished) {
                activeRun.setStatus(RunStatus.FINISHED);
                activeRun.setEndedAtMs(now);
                RaceRunRepository.markFinished(activeRun.getId(), now);
                // The active run is cleared before AfterRaceRunFinishedEvent is fired. Listeners
                // will not find it through getActiveRun.
                RaceManager.getInstance().clearActiveRun(build.getId());
                Bukkit.getPluginManager().callEvent(
                        new AfterRaceRunFinishedEvent(build, activeRun, FinishKind.NATURAL));
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO,
                        "Race run {0}#{1} finished naturally (group {2} was the last to finish).",
                        build.getName(), activeRun.getRunIndex(), group.getId());
            }
        }

        // The outcome is returned even when the group or run is not finished. The caller reads the
        // flags to decide what to do.
        return Optional.of(new LastLevelOutcome(build, group, activeRun, durationMs,
                spawnAnchor, groupJustFinished, runJustFinished));
    }

    private boolean hasNoMoreRunningGroups(int runId) {
        for (Build build : RaceManager.getInstance().findAll()) {
            if (build.getId() == null) continue;
            for (RunGroup g : RaceManager.getInstance().getReservedGroups(build.getId())) {
                if (g.getRunId() == runId && g.getStatus() == RunGroupStatus.RUNNING) return false;
            }
        }
        return true;
    }

    private static Build findBuildById(int buildId) {
        for (Build b : RaceManager.getInstance().findAll()) {
            // getId() returns a boxed value, so it is checked for null before comparison to avoid
            // an unboxing NullPointerException.
            if (b.getId() != null && b.getId() == buildId) return b;
        }
        return null;
    }

    private static BuildLevel findLevelByOrderIndex(Build build, int orderIndex) {
        for (BuildLevel level : build.getLevels()) {
            if (level.getOrderIndex() == orderIndex) return level;
        }
        return null;
    }

    /** Outcome sealed type for the caller. */
    public sealed interface TransitionOutcome permits MidRaceOutcome, LastLevelOutcome { }

    /** Mid-race transition. The caller teleports the player to {@code destination}. */
    public record MidRaceOutcome(
            Build build, RunGroup group,
            BuildLevel wonLevel, BuildLevel nextLevel,
            Location destination) implements TransitionOutcome { }

    /** End-of-race transition. The caller teleports the player to {@code spawnAnchor}. */
    public record LastLevelOutcome(
            Build build, RunGroup group, Run run,
            long durationMs, Location spawnAnchor,
            boolean groupJustFinished, boolean runJustFinished) implements TransitionOutcome { }
}
