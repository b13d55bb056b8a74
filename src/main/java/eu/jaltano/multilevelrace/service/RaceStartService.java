package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.FinishKind;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.RunGroupStatus;
import eu.jaltano.multilevelrace.RunStatus;
import eu.jaltano.multilevelrace.entity.RaceBuildEntity;
import eu.jaltano.multilevelrace.entity.RaceRunEntity;
import eu.jaltano.multilevelrace.entity.RaceRunGroupEntity;
import eu.jaltano.multilevelrace.event.AfterRaceRunFinishedEvent;
import eu.jaltano.multilevelrace.event.AfterRaceStartEvent;
import eu.jaltano.multilevelrace.event.BeforeRaceStartEvent;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildLockedException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceInvalidStateException;
import eu.jaltano.multilevelrace.manager.BuildRuntime;
import eu.jaltano.multilevelrace.manager.CopyRuntime;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.mapper.RaceRunGroupMapper;
import eu.jaltano.multilevelrace.repository.RaceBuildRepository;
import eu.jaltano.multilevelrace.repository.RaceRunGroupMemberRepository;
import eu.jaltano.multilevelrace.repository.RaceRunGroupRepository;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Orchestration of a new race run.
 *
 * <p>Sequence:</p>
 * <ol>
 *   <li>Check the build is {@link BuildState#GENERATED} or
 *       {@link BuildState#COMPLETE} and every level has an exit teleporter
 *       for copy 1, then fire {@link BeforeRaceStartEvent}.</li>
 *   <li>Acquire the SQL lock ({@code locked_by = admin}). Fails fast on
 *       concurrent admins.</li>
 *   <li>If a previous run was active for the Build, mark it
 *       {@link RunStatus#CANCELLED} and evict its groups from RAM.
 *       Returns the list of affected players so the caller can warn them.</li>
 *   <li>Create the new {@link Run} (RUNNING, {@code run_index = lastRunIndex + 1})
 *       and update the build's last run index.</li>
 *   <li>Persist every PENDING_START group as RUNNING, register it in RAM and
 *       teleport its members to level one.</li>
 *   <li>Release the SQL lock, restoring the state the build had on entry.</li>
 * </ol>
 */
public final class RaceStartService {

    private static RaceStartService INSTANCE;

    private RaceStartService() {
    }

    public static RaceStartService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RaceStartService();
        }
        return INSTANCE;
    }

    /**
     * Orchestrates the start of a new run.
     *
     * @param admin the admin who initiated the start (used as the SQL lock
     *              holder)
     * @param build the Build being started
     * @return a {@link StartOutcome} describing the run
     * @throws MultiLevelRaceInvalidStateException   if the Build is neither
     *         {@code GENERATED} nor {@code COMPLETE}, a level lacks an exit
     *         teleporter, or the lock could not be acquired without a holder
     * @throws MultiLevelRaceBuildLockedException    if a concurrent
     *         admin already holds the SQL lock
     */
    public StartOutcome start(final Player admin, final Build build)
            throws MultiLevelRaceInvalidStateException, MultiLevelRaceBuildLockedException {
        BuildState state = build.getState();
        if (state != BuildState.GENERATED && state != BuildState.COMPLETE) {
            throw new MultiLevelRaceInvalidStateException(
                    build.getName(), BuildState.GENERATED, state);
        }
        // Every level needs an exit teleporter recorded for copy 1.
        for (BuildLevel level : build.getLevels()) {
            // Only copy 1 is checked. The other copies are not validated here.
            if (RaceManager.getInstance().findExitTeleporter(
                    build.getId(), level.getOrderIndex(), 1).isEmpty()) {
                // This reuses the invalid-state exception with the GENERATED expectation, even
                // though the state itself may be valid.
                throw new MultiLevelRaceInvalidStateException(
                        build.getName(), BuildState.GENERATED, state);
            }
        }

        // Let listeners cancel the start before any lock or DB state mutates.
        BeforeRaceStartEvent before = new BeforeRaceStartEvent(admin, build);
        Bukkit.getPluginManager().callEvent(before);
        if (before.isCancelled()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "RaceStartService: start cancelled by BeforeRaceStartEvent listener (build="
                    + build.getName() + ")");
            // A cancelled start returns a null run and zero groups. No lock is taken and nothing
            // is persisted, so there is nothing to release.
            return new StartOutcome(null, List.of(), List.of(), 0);
        }

        // 1. Acquire SQL lock atomically.
        boolean locked = RaceBuildRepository.tryAcquireLock(
                build.getId(), admin.getUniqueId().toString(),
                state.name(), state.name());
        if (!locked) {
            // Either concurrent admin or invalid state.
            // Re-read to surface the actual holder for the player message.
            String holderName = resolveHolderName(build);
            if (holderName != null) {
                throw new MultiLevelRaceBuildLockedException(build.getName(), holderName);
            }
            throw new MultiLevelRaceInvalidStateException(
                    build.getName(), BuildState.GENERATED, build.getState());
        }
        build.setLockedBy(admin.getUniqueId());

        StartOutcome outcome;
        try {
            // Everything after the lock runs inside try/finally, so the lock is released even if
            // orchestration throws.
            outcome = orchestrate(admin, build);
        } finally {
            // 5. Release lock and restore the state the build had on entry.
            RaceBuildRepository.releaseLockAndSetState(build.getId(), state.name());
            build.setLockedBy(null);
        }
        // 6. Fire after the whole sequence. Skip when no run was created.
        if (outcome.run() != null) {
            Bukkit.getPluginManager().callEvent(
                    new AfterRaceStartEvent(
                            admin, build, outcome.run()));
        }
        return outcome;
    }

    private StartOutcome orchestrate(final Player admin, final Build build) {
        // A single timestamp is reused for the cancellation end time, the new run start and every
        // promoted group, so they all match exactly.
        long now = System.currentTimeMillis();

        // 2. Cancel the previous run and evict its groups from RAM.
        List<Player> previousMembersToWarn = cancelActiveRun(build, now);

        // 3. Create the new run with the next per-Build run_index.
        int newRunIndex = build.getLastRunIndex() + 1;
        RaceRunEntity runEntity = new RaceRunEntity();
        runEntity.setBuildId(build.getId());
        runEntity.setRunIndex(newRunIndex);
        runEntity.setStatus(RunStatus.RUNNING.name());
        runEntity.setStartedAtMs(now);
        runEntity.setEndedAtMs(null);
        Integer runId = RaceRunRepository.create(runEntity);
        if (runId == null) {
            // Persistence failure — the lock release path in start() will
            // restore the prior state.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.SEVERE,
                    "RaceStartService: failed to persist new run for build {0}; aborting.", build.getName());
            // The previous run has already been cancelled at this point, so its players are still
            // returned for the warning.
            return new StartOutcome(null, List.of(), previousMembersToWarn, 0);
        }
        RaceBuildRepository.updateLastRunIndex(build.getId(), newRunIndex);
        build.setLastRunIndex(newRunIndex);
        Run run = new Run(runId, build.getId(), newRunIndex,
                RunStatus.RUNNING, now, null);
        // The run is set as active before the groups are promoted, so anything that looks up the
        // active run during the teleports sees the new run.
        RaceManager.getInstance().setActiveRun(build.getId(), run);

        // 4. Promote every PENDING_START group into the new run.
        List<RunGroup> promotedGroups = promotePendingStartGroups(build, run, now);
        for (RunGroup group : promotedGroups) {
            // Teleport every member of the promoted group to level one.
            RaceTeleportHelper.teleportGroupToLevelOne(build, group, "start wave teleport");
        }
        return new StartOutcome(run, promotedGroups, previousMembersToWarn, promotedGroups.size());
    }

    /**
     * Cancels the Build's active run, if any, and evicts its groups.
     *
     * @param build           the Build whose previous run to cancel
     * @param nowMs           server-side now (epoch ms) reused as the
     *                        {@code ended_at_ms} of the cancelled run
     * @return the previous run's affected players (online), used by the caller
     *         to emit the warning message
     */
    public List<Player> cancelActiveRun(final Build build, final long nowMs) {
        Optional<Run> oPrevious = RaceManager.getInstance().getActiveRun(build.getId());
        if (oPrevious.isEmpty()) {
            // Defensive sweep — clear any RUNNING row that has no RAM tracking.
            RaceRunRepository.cancelRunningByBuildId(build.getId(), nowMs);
            return List.of();
        }
        Run previous = oPrevious.get();
        // SQL: mark every RUNNING row for this build CANCELLED.
        RaceRunRepository.cancelRunningByBuildId(build.getId(), nowMs);
        previous.setStatus(RunStatus.CANCELLED);
        previous.setEndedAtMs(nowMs);

        // RAM: collect every group belonging to the previous run.
        List<RunGroup> affectedGroups = new ArrayList<>();
        // A set, so a player appearing in several groups is warned only once.
        Set<UUID> affectedMembers = new HashSet<>();
        for (RunGroup g : RaceManager.getInstance().getReservedGroups(build.getId())) {
            // Ids are compared with ==, which is only valid for primitive ids. Groups belonging to
            // other runs and PENDING_START groups are kept.
            if (g.getRunId() == previous.getId()) {
                affectedGroups.add(g);
                affectedMembers.addAll(g.getMembers());
            }
        }
        // Unregister each cancelled group and set the SAS-door of its copy open.
        BuildRuntime runtime = RaceManager.getInstance().getRuntime(build.getId());
        for (RunGroup g : affectedGroups) {
            // The group is unregistered before its SAS door is opened. A missing runtime or copy
            // only skips the door; the group is still unregistered.
            RaceManager.getInstance().unregisterGroup(build.getId(), g.getCopyIndex());
            if (runtime != null) {
                CopyRuntime copy = runtime.getCopy(g.getCopyIndex());
                if (copy != null) {
                    SasDoorHelper.setSasDoorOpen(copy.sasDoor(), true);
                }
            }
        }
        // RAM: detach the active run from the build.
        RaceManager.getInstance().clearActiveRun(build.getId());

        // The event is fired after the RAM state has been cleared, so listeners already see no
        // active run.
        Bukkit.getPluginManager().callEvent(
                new AfterRaceRunFinishedEvent(
                        build, previous,
                        FinishKind.CANCELLED));

        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO,
                "RaceStartService: cancelled previous run #{0} of build {1} ({2} groups evicted).",
                new Object[]{previous.getRunIndex(), build.getName(), affectedGroups.size()});

        List<Player> onlineAffected = new ArrayList<>();
        for (UUID uuid : affectedMembers) {
            Player p = Bukkit.getPlayer(uuid);
            // Players who are offline or unknown are dropped silently.
            if (p != null && p.isOnline()) {
                onlineAffected.add(p);
            }
        }
        return onlineAffected;
    }

    /**
     * Walks every PENDING_START group of the Build and promotes it into the
     * given run. Each group is persisted in SQL (server-generated id) and
     * registered in RAM via {@link RaceManager#registerGroup}.
     */
    private List<RunGroup> promotePendingStartGroups(final Build build, final Run run, final long nowMs) {
        List<RunGroup> promoted = new ArrayList<>();
        // Snapshot to avoid concurrent modification of the underlying list while
        // we mutate registry state inside the loop.
        List<RunGroup> pending = new ArrayList<>();
        for (RunGroup g : RaceManager.getInstance().getReservedGroups(build.getId())) {
            if (g.getStatus() == RunGroupStatus.PENDING_START) {
                pending.add(g);
            }
        }
        for (RunGroup g : pending) {
            RaceRunGroupEntity entity = RaceRunGroupMapper.toEntity(
                    run.getId(), g.getCopyIndex(),
                    RunGroupStatus.RUNNING,
                    nowMs, 0);
            Integer groupId = RaceRunGroupRepository.create(entity);
            if (groupId == null) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.WARNING,
                        "RaceStartService: failed to persist group for build {0} copy {1}; skipping.",
                        new Object[]{build.getName(), g.getCopyIndex()});
                // When persistence fails, the transient PENDING_START group stays registered, is
                // neither promoted nor teleported, and the start still continues.
                continue;
            }
            RaceRunGroupMemberRepository.createAll(groupId, g.getMembers());
            // Replace the transient group with a persistent variant in RAM.
            RunGroup newGroup = new RunGroup(groupId, run.getId(), g.getCopyIndex(),
                    RunGroupStatus.RUNNING, nowMs, 0, null, g.getMembers());
            RaceManager.getInstance().registerGroup(build.getId(), newGroup);
            promoted.add(newGroup);
        }
        return promoted;
    }

    /**
     * Resolves the display name of the admin currently holding the lock, if
     * any. Returns {@code null} when the row is missing or has no lock, and
     * {@code "unknown"} when the holder's name is unavailable or the stored
     * UUID is invalid.
     */
    private String resolveHolderName(final Build build) {
        Optional<RaceBuildEntity> rowOpt = RaceBuildRepository.findById(build.getId());
        if (rowOpt.isEmpty() || rowOpt.get().getLockedBy() == null) {
            return null;
        }
        try {
            UUID holderUuid = UUID.fromString(rowOpt.get().getLockedBy());
            OfflinePlayer holder = Bukkit.getOfflinePlayer(holderUuid);
            // The holder's name is looked up once and called again here; a null name is shown as
            // "unknown".
            return holder.getName() == null ? "unknown" : holder.getName();
        } catch (IllegalArgumentException ex) {
            // A stored lock holder that is not a valid UUID still counts as locked, so this
            // returns "unknown" instead of null.
            return "unknown";
        }
    }

    /**
     * Outcome of {@link #start}: what got created, which players were
     * affected by the cancellation of a previous run, and how many groups
     * were promoted.
     *
     * @param run                 the new run (null when cancelled or on persistence failure)
     * @param promotedGroups      newly-promoted RUNNING groups
     * @param previousMembersToWarn players who were on the now-cancelled run
     *                              — caller emits a warning translation
     * @param wavedGroupCount     count of promoted groups (for the
     *                            player summary message)
     */
    public record StartOutcome(Run run, List<RunGroup> promotedGroups, List<Player> previousMembersToWarn,
            int wavedGroupCount) {
    }
}
