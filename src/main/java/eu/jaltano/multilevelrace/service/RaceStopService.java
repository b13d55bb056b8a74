package eu.jaltano.multilevelrace.service;

import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.manager.BuildRuntime;
import eu.jaltano.multilevelrace.manager.CopyRuntime;
import eu.jaltano.multilevelrace.manager.RaceManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Orchestration helper for {@code /race stop <race>}.
 *
 * <p>Cancels the active run of the given Build (if any), unregisters every
 * remaining reserved group and sets the SAS-door of each of their copies
 * open. Affected players are returned so the caller can emit a warning
 * per player.</p>
 */
public final class RaceStopService {

    private static RaceStopService INSTANCE;

    private RaceStopService() {
    }

    public static RaceStopService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RaceStopService();
        }
        return INSTANCE;
    }

    /**
     * @param affectedMembers   online players who were in a reserved group
     */
    public record StopOutcome(List<Player> affectedMembers) {
    }

    /**
     * Stops every race activity attached to {@code build}: the active run
     * (if any) and every reserved group. Returned players are the online
     * members of those groups.
     */
    public StopOutcome stop(final Build build) {
        long now = System.currentTimeMillis();
        // Unboxed from the build's id; a build without an id throws NullPointerException here.
        int buildId = build.getId();

        // Capture affected members BEFORE we drop reservations.
        Set<UUID> affectedUuids = new LinkedHashSet<>();
        for (RunGroup group : RaceManager.getInstance().getReservedGroups(buildId)) {
            affectedUuids.addAll(group.getMembers());
        }

        // 1. Cancel the active run — DB cancellation, RAM eviction of its
        //    groups and event publication.
        Optional<Run> oRun = RaceManager.getInstance().getActiveRun(buildId);
        if (oRun.isPresent()) {
            // This removes only the groups of the active run. PENDING_START groups stay registered
            // until the loop below.
            RaceStartService.getInstance().cancelActiveRun(build, now);
        }

        // 2. Unregister every remaining group and set the SAS-door of its
        //    copy open.
        BuildRuntime runtime = RaceManager.getInstance().getRuntime(buildId);
        // The reserved groups are read again after the cancellation, so only the groups that
        // remain are handled here.
        for (RunGroup group : RaceManager.getInstance().getReservedGroups(buildId)) {
            RaceManager.getInstance().unregisterGroup(buildId, group.getCopyIndex());
            if (runtime != null) {
                CopyRuntime copy = runtime.getCopy(group.getCopyIndex());
                if (copy != null) {
                    SasDoorHelper.setSasDoorOpen(copy.sasDoor(), true);
                }
            }
        }

        // 3. Resolve the affected players to online Bukkit objects (offline
        //    ones are skipped silently).
        List<Player> affectedMembers = new ArrayList<>();
        for (UUID uuid : affectedUuids) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                affectedMembers.add(p);
            }
        }
        return new StopOutcome(affectedMembers);
    }
}
