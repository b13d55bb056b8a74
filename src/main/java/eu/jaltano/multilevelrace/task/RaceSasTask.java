package eu.jaltano.multilevelrace.task;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.RunGroupStatus;
import eu.jaltano.multilevelrace.layout.Footprint;
import eu.jaltano.multilevelrace.manager.BuildRuntime;
import eu.jaltano.multilevelrace.manager.CopyRuntime;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.repository.RaceRunGroupMemberRepository;
import eu.jaltano.multilevelrace.repository.RaceRunGroupRepository;
import eu.jaltano.multilevelrace.service.BuildService;
import eu.jaltano.multilevelrace.service.RaceTeleportHelper;
import eu.jaltano.multilevelrace.service.SasDoorHelper;
import eu.jaltano.multilevelrace.service.ScoreboardService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;

/**
 * Polls every {@value #POLL_PERIOD_TICKS} ticks and locks the SAS
 * of a copy when exactly {@link Build#getPlayersPerCopy()} players stand
 * inside its detection box. Once a SAS is locked, the copy
 * is registered in {@link RaceManager} as a {@link eu.jaltano.multilevelrace.RunGroup}
 * — {@code PENDING_START} when the build has no active run, or
 * {@code RUNNING} when it has one (in which case the locked-in
 * group is handled as a late joiner: scoreboard refreshed and
 * teleported to level 1).
 */
public final class RaceSasTask extends BukkitRunnable {

    public static final int POLL_PERIOD_TICKS = 10;

    /**
     * Lazily created singleton; stop() resets it because a cancelled BukkitRunnable cannot be
     * scheduled again.
     */
    private static RaceSasTask INSTANCE;

    private boolean scheduled = false;

    private RaceSasTask() {
        // No-op; use start().
    }

    public static RaceSasTask getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RaceSasTask();
        }
        return INSTANCE;
    }

    /**
     * Guarded so repeated calls never schedule the same runnable twice, which Bukkit would reject.
     */
    public void start() {
        if (scheduled) {
            return;
        }
        runTaskTimer(JaltaNoPlugin.getInstance(), 0L, POLL_PERIOD_TICKS);
        scheduled = true;
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                java.util.logging.Level.INFO,
                "RaceSasTask scheduled (every {0} ticks).",
                POLL_PERIOD_TICKS);
    }

    public void stop() {
        if (!scheduled) {
            return;
        }
        // cancel() throws IllegalStateException when the task was never scheduled or is already
        // cancelled.
        try {
            cancel();
        } catch (IllegalStateException ignored) {
            // Already cancelled.
        }
        scheduled = false;
        // Dropping the instance forces getInstance() to build a fresh runnable for the next
        // start().
        INSTANCE = null;
    }

    @Override
    public void run() {
        List<Build> builds = BuildService.getInstance().findAll();
        if (builds.isEmpty()) {
            return;
        }
        for (Build build : builds) {
            BuildState state = build.getState();
            // Only builds in GENERATED or COMPLETE state have copies whose SAS can be locked.
            if (state != BuildState.GENERATED && state != BuildState.COMPLETE) {
                continue;
            }
            pollBuild(build);
        }
    }

    private void pollBuild(Build build) {
        eu.jaltano.multilevelrace.manager.BuildRuntime runtime =
                RaceManager.getInstance().getRuntime(build.getId());
        if (runtime == null || runtime.getCopyCount() == 0) {
            return;
        }
        for (CopyRuntime copy : runtime.getCopies().values()) {
            pollCopy(build, copy);
        }
    }

    private void pollCopy(Build build, CopyRuntime copy) {
        RunGroup reserved = RaceManager.getInstance().getReservedGroup(build.getId(), copy.copyIndex());
        // While a group holds the copy no new lock is attempted, even if players stand in the SAS.
        if (reserved != null) {
            // Copy already locked. When the group has finished, clear it
            // from the manager so the next batch of players can queue up.
            if (reserved.getStatus() == RunGroupStatus.FINISHED) {
                // Eviction happens on the poll after the group turns FINISHED, so a copy can stay
                // locked for up to one POLL_PERIOD_TICKS after finishing.
                RaceManager.getInstance().unregisterGroup(build.getId(), copy.copyIndex());
                // Open the SAS door so the next batch can wait inside.
                SasDoorHelper.setSasDoorOpen(copy.sasDoor(), true);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                        "RaceSasTask: evicted FINISHED group from build " + build.getName()
                                + " copy " + copy.copyIndex());
            }
            return;
        }
        World world = Bukkit.getWorld(copy.sasDetectionBox().worldUuid());
        if (world == null) {
            return;
        }
        List<Player> playersInside = playersInside(world, copy.sasDetectionBox());
        int expected = build.getPlayersPerCopy().getCount();
        // The count must match exactly; too many players blocks the lock just as too few does.
        if (playersInside.size() != expected) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().finest(
                    "RaceSasTask: build " + build.getName()
                            + " copy " + copy.copyIndex()
                            + " has " + playersInside.size()
                            + " players (need " + expected + ")");
            return;
        }
        // Lock SAS for this exact set of players.
        lockSas(build, copy, playersInside);
    }

    /**
     * Returns all non-spectator players whose location is inside the
     * given footprint's bounding box. Spectators are excluded from the
     * trigger count and from the group membership.
     */
    private List<Player> playersInside(World world, Footprint box) {
        // Footprint corners are inclusive block coordinates; the max corner is
        // expanded by (1,1,1) so the upper blocks are covered by the bounding box.
        BoundingBox bb = new BoundingBox(
                box.x1(), box.y1(), box.z1(),
                box.x2() + 1.0, box.y2() + 1.0, box.z2() + 1.0);
        List<Player> players = new ArrayList<>();
        // Guards against the same player being returned twice by getNearbyEntities.
        Set<UUID> seen = new HashSet<>();
        // The bounding box spans x1..x2+1 etc., so a footprint of 0..2 covers world coordinates
        // 0.0 to 3.0, the three blocks inclusive.
        for (Entity entity : world.getNearbyEntities(bb)) {
            if (!(entity instanceof Player player)) {
                continue;
            }
            if (player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            if (seen.add(player.getUniqueId())) {
                players.add(player);
            }
        }
        return players;
    }

    private void lockSas(Build build, CopyRuntime copy, List<Player> members) {
        long now = System.currentTimeMillis();
        List<UUID> memberUuids = new ArrayList<>(members.size());
        for (Player p : members) {
            memberUuids.add(p.getUniqueId());
        }
        // Close the SAS door immediately so the next batch waits.
        SasDoorHelper.setSasDoorOpen(copy.sasDoor(), false);
        // Decide status: if there is an active run for this build, the group is a late joiner.
        Run activeRun = RaceManager.getInstance().getActiveRun(build.getId()).orElse(null);
        RunGroupStatus status = activeRun != null
                ? RunGroupStatus.RUNNING
                : RunGroupStatus.PENDING_START;
        // Late joiners start at level order index 0; pending groups have no level yet.
        Integer currentLevelOrderIndex = status == RunGroupStatus.RUNNING ? Integer.valueOf(0) : null;
        // Persist the run group (only when there is an active run to attach to).
        Integer groupId = null;
        if (status == RunGroupStatus.RUNNING) {
            // A database row is created only for RUNNING groups; a null id skips the member rows
            // and leaves the in-memory group with id -1.
            groupId = RaceRunGroupRepository.create(
                    activeRun.getId(), copy.copyIndex(), status, now, currentLevelOrderIndex);
            if (groupId != null) {
                RaceRunGroupMemberRepository.createAll(groupId, memberUuids);
            }
        }
        // Always register in the manager so the in-memory state matches reality.
        // When no active run exists, the group has runId=-1.
        int groupIdValue = groupId != null ? groupId : -1;
        int runIdValue = activeRun != null ? activeRun.getId() : -1;
        RunGroup group = new RunGroup(
                groupIdValue, runIdValue, copy.copyIndex(), status, now, currentLevelOrderIndex,
                null, memberUuids);
        // Registering makes getReservedGroup non-null, which stops this copy from being locked
        // again on later polls.
        RaceManager.getInstance().registerGroup(build.getId(), group);
        for (Player p : members) {
            ScoreboardService.getInstance().applyToPlayer(p, build);
        }
        if (status == RunGroupStatus.RUNNING) {
            // Only a running race needs the whole build's scoreboard refreshed to show the new
            // group.
            ScoreboardService.getInstance().refreshBuild(build);
        }
        // Notify players.
        String code = status == RunGroupStatus.RUNNING ? "race.sas.locked" : "race.sas.pending_start";
        for (Player p : members) {
            TranslationUtils.sendTranslatedMessage(p, code, build.getName(), copy.copyIndex());
        }
        if (status == RunGroupStatus.RUNNING) {
            // Late joiners enter directly at level 1.
            RaceTeleportHelper.teleportGroupToLevelOne(build, group, "late-joiner SAS lock");
        }
        JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                "RaceSasTask: locked SAS for build " + build.getName()
                        + " copy " + copy.copyIndex()
                        + " status=" + status
                        + " members=" + memberUuids.size());
    }
}
