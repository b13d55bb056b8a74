package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaCreationService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.CleanupKind;
import eu.jaltano.multilevelrace.PlacementType;
import eu.jaltano.multilevelrace.entity.RaceBuildEntity;
import eu.jaltano.multilevelrace.entity.RaceBuildPlacementEntity;
import eu.jaltano.multilevelrace.event.AfterRaceCleanupEvent;
import eu.jaltano.multilevelrace.event.BeforeRaceCleanupEvent;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildLockedException;
import eu.jaltano.multilevelrace.manager.BuildRuntime;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.repository.RaceBuildExitTeleporterRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildLevelRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildRepository;
import eu.jaltano.multilevelrace.repository.RaceResultRepository;
import eu.jaltano.multilevelrace.repository.RaceRunGroupMemberRepository;
import eu.jaltano.multilevelrace.repository.RaceRunGroupRepository;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;

/**
 * Owns the destructive cleanup and delete paths.
 * A clean drops every footprint, cancels running runs and demotes the
 * build to {@link BuildState#DRAFT}; a delete is a full cascade.
 *
 * <p>
 * The steps below run in a fixed order. If any step throws a
 * {@link RuntimeException}, the lock is released without a state change
 * and the exception is rethrown.
 */
public final class CleanupService {

    /** Singleton instance, lazily initialized. */
    private static CleanupService INSTANCE = null;

    /** Returns the canonical singleton instance. */
    public static CleanupService getInstance() {
        // Lazy creation without synchronization; the first call is expected on a single thread.
        if (INSTANCE == null) {
            INSTANCE = new CleanupService();
        }
        return INSTANCE;
    }

    private CleanupService() {
    }

    /**
     * Cleans up (and optionally deletes) a build. Coordinates player
     * evacuation, Area removal, block-region overwrite, chunk-ticket
     * release, layout row drop, scoreboard reset, and, for a clean,
     * state demotion to {@link BuildState#DRAFT}.
     *
     * <p>
     * For a clean, {@link RaceBuildRepository#clearOriginAndSpawnAnchor}
     * runs before {@link RaceBuildRepository#releaseLockAndSetState}
     * demotes the persisted state.
     *
     * @param admin the admin performing the cleanup.
     * @param build the build to clean up.
     * @param kind the cleanup kind.
     * @throws MultiLevelRaceBuildLockedException
     * if the build is currently held by another admin.
     */
    public void cleanup(Player admin, Build build, CleanupKind kind)
            throws MultiLevelRaceBuildLockedException {
        // A build that has never been persisted (id == null) cannot have a
        // footprint to evacuate or a lock to acquire.
        if (build.getId() == null) {
            // Unpersisted builds return silently: no lock is taken and no events are fired.
            return;
        }
        final int buildId = build.getId();

        // ---- Pre-lock interrupt: cancel any in-flight task ---------------
        final boolean cancelled = RaceManager.getInstance().cancelActiveTask(buildId);
        // The lock held by a cancelled task is cleared here, so the acquisition below can succeed
        // instead of failing against that stale holder.
        if (cancelled) {
            RaceBuildRepository.clearLock(buildId);
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                    Level.INFO,
                    "Cleanup of build {0}: cancelled an in-flight task before lock acquisition.",
                    build.getName());
        }

        // ---- Acquire the lock (accept any persisted state) ---------------
        final boolean locked = RaceBuildRepository.tryAcquireLockAnyState(
                buildId, admin.getUniqueId().toString());
        // The lock is held by someone else; the exception names that holder, or "unknown" when no
        // name can be found.
        if (!locked) {
            final String holderName = resolveHolderName(build);
            throw new MultiLevelRaceBuildLockedException(build.getName(),
                    holderName == null ? "unknown" : holderName);
        }
        // The in-memory holder is set only after the database lock succeeds.
        build.setLockedBy(admin.getUniqueId());

        // ---- Step 1 — pre-cleanup event (cancellable) --------------------
        final BeforeRaceCleanupEvent before = new BeforeRaceCleanupEvent(admin, build, kind);
        Bukkit.getPluginManager().callEvent(before);
        if (before.isCancelled()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "Cleanup cancelled by BeforeRaceCleanupEvent listener for build "
                        + build.getName() + " (kind=" + kind.name() + ")");
            // A cancelled event releases the lock and rewrites the unchanged current state, so the
            // build is left as it was before the call.
            RaceBuildRepository.releaseLockAndSetState(buildId, build.getState().name());
            build.setLockedBy(null);
            return;
        }

        // Every step after the event sits inside this try, so any runtime failure still releases
        // the lock.
        try {
            // ---- Step 2 — load placements and resolve the target location ----
            // The placements list is loaded once and shared by the following steps.
            final List<RaceBuildPlacementEntity> placements = RaceBuildPlacementRepository
                    .findAllByBuildId(buildId);
            // The destination is resolved before any block is touched, because the origin and
            // anchor it reads are cleared later for a clean.
            final Location safeTarget = resolveSafeTarget(build, kind);

            // ---- Step 3 — teleport players out of every placement footprint --
            evacuatePlayersFromFootprint(build, placements, safeTarget);

            // ---- Step 4 — remove every placed Area ----------------------
            removeAreas(admin, placements);

            // ---- Step 5 — overwrite every block region with AIR ----------
            clearBlockRegions(placements);

            // ---- Step 6 — release plugin chunk tickets across every footprint --
            releaseChunkTickets(placements);

            // ---- Step 7 — scoreboard reset for every player in this build -
            ScoreboardService.getInstance().restoreAllForBuild(build);

            // ---- Step 8 — wipe in-memory + layout rows -------------------
            final RaceManager mgr = RaceManager.getInstance();
            // The in-memory references are cleared after the Areas and blocks are gone, so the
            // world-side steps above can still work from the placement rows.
            mgr.clearAreaRefs(buildId);
            mgr.clearAllReservations(buildId);
            final BuildRuntime runtime = mgr.getRuntime(buildId);
            if (runtime != null) {
                runtime.clearCopies();
            }
            // Placement rows are deleted only after the steps that read them have finished.
            RaceBuildPlacementRepository.deleteAllByBuildId(buildId);
            // Exit teleporters are despawned and their rows deleted. Level rows
            // are kept unless the build is deleted.
            ExitTeleporterDisplayService
                    .getInstance().despawnForBuild(buildId);
            RaceBuildExitTeleporterRepository
                    .deleteAllByBuildId(buildId);
            mgr.clearExitTeleporters(buildId);

            // ---- Step 9 — kind-specific terminal step --------------------
            if (kind == CleanupKind.DELETE) {
                // Delete order: results → run group members → run groups → runs →
                // levels → build.
                RaceResultRepository.deleteAllByBuildId(buildId);
                RaceRunGroupMemberRepository.deleteAllByBuildId(buildId);
                RaceRunGroupRepository.deleteAllByBuildId(buildId);
                RaceRunRepository.deleteAllByBuildId(buildId);
                RaceBuildLevelRepository.deleteAllByBuildId(buildId);
                RaceBuildRepository.deleteById(buildId);
                // The registry entry is removed only after all of its rows are gone. The lock is
                // not released here, since the build row holding it has been deleted.
                mgr.remove(build);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                        Level.INFO,
                        "Race build {0} deleted (cleanup kind={1}).",
                        new Object[]{build.getName(), kind.name()});
            } else {
                // A clean keeps the run history: running runs are marked cancelled at the current
                // time rather than deleted.
                RaceRunRepository.cancelRunningByBuildId(buildId, System.currentTimeMillis());
                // Clear origin and spawn anchor before the state is demoted.
                RaceBuildRepository.clearOriginAndSpawnAnchor(buildId);
                build.setOriginLocation(null);
                build.setSpawnAnchorLocation(null);
                // ---- Step 10 — demote state ---------------------------------
                // State change and lock release in a single repository call.
                RaceBuildRepository.releaseLockAndSetState(buildId, BuildState.DRAFT.name());
                build.setState(BuildState.DRAFT);
                build.setLockedBy(null);
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                        Level.INFO,
                        "Race build {0} cleaned up (kind={1}); state demoted to DRAFT.",
                        new Object[]{build.getName(), kind.name()});
            }
        } catch (RuntimeException ex) {
            // Failure mid-cleanup: release the lock without a state change so the
            // operator can re-attempt.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                    Level.SEVERE,
                    "Cleanup of build " + build.getName() + " (kind " + kind.name()
                            + ") failed; releasing lock without state change.", ex);
            // The build's current state is written back, so the build is not demoted after a
            // partial cleanup even though some steps may already have run.
            RaceBuildRepository.releaseLockAndSetState(buildId, build.getState().name());
            build.setLockedBy(null);
            throw ex;
        }

        // ---- Step 11 — after-cleanup event (non-cancellable) -------------
        Bukkit.getPluginManager().callEvent(new AfterRaceCleanupEvent(admin, build, kind));
    }

    private Location resolveSafeTarget(Build build, CleanupKind kind) {
        final Location origin = build.getOriginLocation();
        final Location anchor = build.getSpawnAnchorLocation();
        // A delete sends players to the origin; a clean prefers the spawn anchor and falls back to
        // the origin.
        final Location preferred = (kind == CleanupKind.DELETE)
                ? origin
                : (anchor != null ? anchor : origin);
        if (preferred != null && preferred.getWorld() != null) {
            return preferred;
        }
        // When the preferred location has no world, the world of the origin or else the anchor is
        // used, and players go to that world's spawn.
        final World world = (origin != null)
                ? origin.getWorld()
                : (anchor != null ? anchor.getWorld() : null);
        if (world == null) {
            // Fall back to the spawn of the server's first world, if any.
            return Bukkit.getWorlds().isEmpty() ? null
                    : Bukkit.getWorlds().get(0).getSpawnLocation();
        }
        return world.getSpawnLocation();
    }

    private void evacuatePlayersFromFootprint(Build build,
            List<RaceBuildPlacementEntity> placements,
            Location safeTarget) {
        // With no target, or no placements, players are left where they are.
        if (safeTarget == null || placements.isEmpty()) {
            return;
        }
        // One bounding box per placement row, tagged with its world.
        record WorldBox(UUID worldUuid, BoundingBox box) {
        }
        final List<WorldBox> boxes = new ArrayList<>();
        for (RaceBuildPlacementEntity row : placements) {
            final UUID worldUuid;
            try {
                // Rows whose world string is not a UUID are skipped. The same rule applies in
                // every step below.
                worldUuid = UUID.fromString(row.getWorld());
            } catch (IllegalArgumentException ex) {
                continue;
            }
            // Pad the upper corner by one block so the box covers the whole
            // last block on each axis.
            final BoundingBox bb = new BoundingBox(
                    Math.min(row.getX1(), row.getX2()),
                    Math.min(row.getY1(), row.getY2()),
                    Math.min(row.getZ1(), row.getZ2()),
                    Math.max(row.getX1(), row.getX2()) + 1.0,
                    Math.max(row.getY1(), row.getY2()) + 1.0,
                    Math.max(row.getZ1(), row.getZ2()) + 1.0);
            boxes.add(new WorldBox(worldUuid, bb));
        }
        final Set<UUID> teleported = new HashSet<>();
        for (WorldBox wb : boxes) {
            final World world = Bukkit.getWorld(wb.worldUuid());
            if (world == null) {
                continue;
            }
            final Collection<Entity> entities
                    = world.getNearbyEntities(wb.box());
            for (Entity entity : entities) {
                // Spectators are not moved. The set makes sure a player standing where footprints
                // overlap is teleported and messaged only once.
                if (entity instanceof Player p
                        && p.getGameMode() != GameMode.SPECTATOR
                        && teleported.add(p.getUniqueId())) {
                    RaceTeleportHelper.teleportWithRetry(p, safeTarget,
                            "cleanup evacuation build=" + build.getName());
                    TranslationUtils.sendTranslatedMessage(p,
                            "race.cleanup.kicked", build.getName());
                }
            }
        }
    }

    private void removeAreas(Player admin, List<RaceBuildPlacementEntity> placements) {
        for (RaceBuildPlacementEntity row : placements) {
            if (!PlacementType.AREA.name().equals(row.getType())) {
                continue;
            }
            final UUID worldUuid;
            try {
                worldUuid = UUID.fromString(row.getWorld());
            } catch (IllegalArgumentException ex) {
                continue;
            }
            final World world = Bukkit.getWorld(worldUuid);
            if (world == null) {
                continue;
            }
            // The minimum corner is used as the lookup point because it is always inside the
            // recorded region.
            final Location inside = new Location(world,
                    Math.min(row.getX1(), row.getX2()),
                    Math.min(row.getY1(), row.getY2()),
                    Math.min(row.getZ1(), row.getZ2()));
            try {
                // The Area is looked up by a location inside it.
                AreaCreationService.getInstance().deleteArea(admin, inside);
            } catch (NoAreaFoundException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                        Level.FINE,
                        "Cleanup: no Area found at {0},{1},{2} for placement row {3}; skipping.",
                        new Object[]{inside.getBlockX(), inside.getBlockY(), inside.getBlockZ(), row.getId()});
            }
        }
    }

    private void clearBlockRegions(List<RaceBuildPlacementEntity> placements) {
        for (RaceBuildPlacementEntity row : placements) {
            if (!PlacementType.BLOCK_REGION.name().equals(row.getType())) {
                continue;
            }
            final UUID worldUuid;
            try {
                worldUuid = UUID.fromString(row.getWorld());
            } catch (IllegalArgumentException ex) {
                continue;
            }
            final World world = Bukkit.getWorld(worldUuid);
            if (world == null) {
                continue;
            }
            final int x1 = Math.min(row.getX1(), row.getX2());
            final int y1 = Math.min(row.getY1(), row.getY2());
            final int z1 = Math.min(row.getZ1(), row.getZ2());
            final int x2 = Math.max(row.getX1(), row.getX2());
            final int y2 = Math.max(row.getY1(), row.getY2());
            final int z2 = Math.max(row.getZ1(), row.getZ2());
            // The loop covers every block of the inclusive box, e.g. a 3x3x3 region sets 27
            // blocks. Passing false to setType skips physics updates while the region is cleared.
            for (int x = x1; x <= x2; x++) {
                for (int y = y1; y <= y2; y++) {
                    for (int z = z1; z <= z2; z++) {
                        world.getBlockAt(x, y, z).setType(Material.AIR, false);
                    }
                }
            }
        }
    }

    private void releaseChunkTickets(List<RaceBuildPlacementEntity> placements) {
        if (placements.isEmpty()) {
            return;
        }
        final JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Dedupe across multiple placement rows that touch the same chunk.
        record ChunkKey(UUID worldUuid, int cx, int cz) {
        }
        final Set<ChunkKey> chunks = new HashSet<>();
        for (RaceBuildPlacementEntity row : placements) {
            final UUID worldUuid;
            try {
                worldUuid = UUID.fromString(row.getWorld());
            } catch (IllegalArgumentException ex) {
                continue;
            }
            final int x1 = Math.min(row.getX1(), row.getX2());
            final int x2 = Math.max(row.getX1(), row.getX2());
            final int z1 = Math.min(row.getZ1(), row.getZ2());
            final int z2 = Math.max(row.getZ1(), row.getZ2());
            // The arithmetic shift converts a block coordinate to a chunk coordinate with floor
            // semantics, e.g. 17 gives 1 and -1 gives -1, which integer division would map to 0.
            final int cx1 = x1 >> 4;
            final int cx2 = x2 >> 4;
            final int cz1 = z1 >> 4;
            final int cz2 = z2 >> 4;
            for (int cx = cx1; cx <= cx2; cx++) {
                for (int cz = cz1; cz <= cz2; cz++) {
                    chunks.add(new ChunkKey(worldUuid, cx, cz));
                }
            }
        }
        for (ChunkKey key : chunks) {
            final World world = Bukkit.getWorld(key.worldUuid());
            if (world == null) {
                continue;
            }
            // Unloaded chunks are skipped, so releasing tickets never forces a chunk to load.
            if (!world.isChunkLoaded(key.cx(), key.cz())) {
                continue;
            }
            final Chunk chunk = world.getChunkAt(key.cx(), key.cz());
            chunk.removePluginChunkTicket(plugin);
        }
    }

    private String resolveHolderName(Build build) {
        final Optional<RaceBuildEntity> rowOpt
                = RaceBuildRepository.findById(build.getId());
        // A missing row or an empty lock column returns null, which the caller reports as
        // "unknown".
        if (rowOpt.isEmpty() || rowOpt.get().getLockedBy() == null) {
            return null;
        }
        try {
            final UUID holderUuid = UUID.fromString(rowOpt.get().getLockedBy());
            final OfflinePlayer holder = Bukkit.getOfflinePlayer(holderUuid);
            // An offline player who has never joined may have no name, and "unknown" is used
            // instead.
            return holder.getName() == null ? "unknown" : holder.getName();
        } catch (IllegalArgumentException ex) {
            return "unknown";
        }
    }
}
