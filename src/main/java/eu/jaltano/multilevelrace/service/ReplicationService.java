/*
 * Runs the Continue Race step, which pastes the remaining copies of a generated build level by
 * level. continueBuild checks the state and exit teleporters, fires a cancellable event and then
 * takes a row lock that moves the build from GENERATED to CONTINUING. It then computes and
 * validates the layout, pins the covered chunks and schedules CopyPasteLoop to run every tick. The
 * loop pastes one level schematic per tick for each copy after the first and records its
 * placements and area refs. It builds each copy's SAS skeleton, then copies the exit teleporters
 * and marks the build COMPLETE. State and lock holder are written both to the repository row and
 * to the in-memory Build, and every failure path after the lock resets both.
 */
package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.exception.AreaOverlapException;
import eu.jaltano.area.exception.InvalidSelectionException;
import eu.jaltano.area.schematic.Schematic;
import eu.jaltano.area.schematic.exception.PasteOutsideWorldException;
import eu.jaltano.area.schematic.exception.SchematicInvalidException;
import eu.jaltano.area.schematic.exception.SchematicNotExistsException;
import eu.jaltano.area.schematic.exception.WorldEditNotAvailableException;
import eu.jaltano.area.schematic.manager.AreaSchematicManager;
import eu.jaltano.area.schematic.service.AreaSchematicService;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.entity.RaceBuildEntity;
import eu.jaltano.multilevelrace.entity.RaceBuildExitTeleporterEntity;
import eu.jaltano.multilevelrace.event.AfterRaceCompleteEvent;
import eu.jaltano.multilevelrace.event.AfterRaceContinueEvent;
import eu.jaltano.multilevelrace.event.BeforeRaceContinueEvent;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildLockedException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceFootprintConflictException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceInvalidStateException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceMissingExitTeleportersException;
import eu.jaltano.multilevelrace.layout.CopyLayout;
import eu.jaltano.multilevelrace.layout.Footprint;
import eu.jaltano.multilevelrace.layout.FootprintValidationResult;
import eu.jaltano.multilevelrace.layout.Layout;
import eu.jaltano.multilevelrace.layout.LayoutService;
import eu.jaltano.multilevelrace.layout.LevelPlacement;
import eu.jaltano.multilevelrace.manager.ExitTeleporterRef;
import eu.jaltano.multilevelrace.manager.RaceAreaRef;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.mapper.RaceBuildPlacementMapper;
import eu.jaltano.multilevelrace.repository.RaceBuildExitTeleporterRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildRepository;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles the Continue Race action: copy-paste loop orchestration only. Level paste is delegated to {@link AreaSchematicService#pasteSchematic}.
 */
public final class ReplicationService {

    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static ReplicationService INSTANCE;

    private ReplicationService() {
    }

    public static ReplicationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReplicationService();
        }
        return INSTANCE;
    }

    // ──────────────────────────────────────────────────────────────────────
    // Public API
    // ──────────────────────────────────────────────────────────────────────
    /**
     * Run the Continue pipeline. The build state is checked, then a row lock is acquired before the copies are pasted tick by tick.
     *
     * @param admin triggering player
     * @param build build in {@code GENERATED} state
     * @throws MultiLevelRaceInvalidStateException if the build is not in a state that allows continuing
     * @throws MultiLevelRaceMissingExitTeleportersException if a level lacks a teleporter
     * @throws MultiLevelRaceBuildLockedException if another admin holds the lock
     * @throws MultiLevelRaceFootprintConflictException if the projected footprint conflicts
     */
    public void continueBuild(Player admin, Build build)
            throws MultiLevelRaceInvalidStateException,
            MultiLevelRaceMissingExitTeleportersException,
            MultiLevelRaceBuildLockedException,
            MultiLevelRaceFootprintConflictException {

        // Only a GENERATED build may continue; the exception carries both the expected and the
        // actual state.
        if (build.getState() != BuildState.GENERATED) {
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.GENERATED, build.getState());
        }
        // Each level needs a copy-1 exit teleporter, because replicateExitTeleporters derives
        // every other copy's teleporter from it.
        List<String> missingExits = collectMissingExitTeleporters(build);
        if (!missingExits.isEmpty()) {
            throw new MultiLevelRaceMissingExitTeleportersException(build.getName(), missingExits);
        }

        // With fewer than two copies there is nothing to paste, so no lock is taken and
        // BeforeRaceContinueEvent is never fired; the row goes straight to COMPLETE, and both
        // completion events fire in the same order as in finalizeContinue.
        if (build.getCopiesCount() < 2) {
            // Single-copy build: nothing to replicate. Go straight to COMPLETE.
            RaceBuildRepository.releaseLockAndSetState(build.getId(), BuildState.COMPLETE.name());
            build.setState(BuildState.COMPLETE);
            build.setLockedBy(null);
            Bukkit.getPluginManager().callEvent(new AfterRaceContinueEvent(admin, build));
            Bukkit.getPluginManager().callEvent(new AfterRaceCompleteEvent(admin, build));
            TranslationUtils.sendTranslatedMessage(admin, "race.continue.success", build.getName());
            return;
        }

        // The event is fired before any lock is taken, so a cancelling listener leaves the build
        // untouched in GENERATED.
        BeforeRaceContinueEvent before = new BeforeRaceContinueEvent(admin, build);
        Bukkit.getPluginManager().callEvent(before);
        if (before.isCancelled()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .fine("continue cancelled by BeforeRaceContinueEvent listener for build " + build.getName());
            return;
        }

        // Passes the admin UUID as holder, GENERATED as the expected state and CONTINUING as the
        // new state; false means the row did not match and no lock was taken.
        boolean locked = RaceBuildRepository.tryAcquireLock(
                build.getId(), admin.getUniqueId().toString(),
                BuildState.GENERATED.name(), BuildState.CONTINUING.name());
        if (!locked) {
            // A non-null name means another player holds the lock; null means the row left
            // GENERATED without a holder, which is reported as a state mismatch.
            String holderName = resolveHolderName(build);
            if (holderName != null) {
                throw new MultiLevelRaceBuildLockedException(build.getName(), holderName);
            }
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.GENERATED, build.getState());
        }

        // Mirror the acquired lock in the in-memory instance.
        build.setState(BuildState.CONTINUING);
        build.setLockedBy(admin.getUniqueId());

        // From here on the lock is held, so each early exit calls releaseLockOnFailure before
        // throwing to put the row back in GENERATED.
        Location origin = build.getOriginLocation();
        if (origin == null || origin.getWorld() == null) {
            releaseLockOnFailure(build);
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.GENERATED, BuildState.CONTINUING);
        }

        Layout layout;
        try {
            // computeLayout reports a layout it cannot build through IllegalArgumentException,
            // which is turned into a state error after the lock is released.
            layout = LayoutService.getInstance().computeLayout(build, origin);
        } catch (IllegalArgumentException ex) {
            releaseLockOnFailure(build);
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.GENERATED, BuildState.CONTINUING);
        }

        // Only a Conflict result aborts; any other result lets the continue proceed.
        FootprintValidationResult validation = LayoutService.getInstance().validateContinueFootprint(layout);
        if (validation instanceof FootprintValidationResult.Conflict conflict) {
            releaseLockOnFailure(build);
            throw new MultiLevelRaceFootprintConflictException(build.getName(), conflict);
        }

        // The chunks are pinned before the first tick, so later copies are not pasted into
        // unloaded chunks.
        acquireChunkTickets(origin.getWorld(), layout.totalFootprint());
        CopyPasteLoop loop = new CopyPasteLoop(admin, build, layout);
        // Starts after a 1-tick delay and repeats every tick; the task is registered so that
        // failContinue and finalizeContinue can unregister it by build id.
        BukkitTask task = loop.runTaskTimer(JaltaNoPlugin.getInstance(), 1L, 1L);
        RaceManager.getInstance().registerActiveTask(build.getId(), task);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Internals
    // ──────────────────────────────────────────────────────────────────────
    private List<String> collectMissingExitTeleporters(Build build) {
        // Looks up copy index 1 by each level's order index and collects the names of the levels
        // without a teleporter.
        List<String> missing = new ArrayList<>();
        for (BuildLevel level : build.getLevels()) {
            if (RaceManager.getInstance().findExitTeleporter(build.getId(), level.getOrderIndex(), 1).isEmpty()) {
                missing.add(level.getLevelName());
            }
        }
        return missing;
    }

    /**
     * Reads the holder from the stored row, not from the in-memory Build. It returns null when
     * there is no row or no holder, and "unknown" when the stored value is not a UUID or the
     * player has no known name.
     */
    private String resolveHolderName(Build build) {
        Optional<RaceBuildEntity> rowOpt = RaceBuildRepository.findById(build.getId());
        if (rowOpt.isEmpty() || rowOpt.get().getLockedBy() == null) {
            return null;
        }
        try {
            UUID holderUuid = UUID.fromString(rowOpt.get().getLockedBy());
            OfflinePlayer holder = Bukkit.getOfflinePlayer(holderUuid);
            return holder.getName() == null ? "unknown" : holder.getName();
        } catch (IllegalArgumentException ex) {
            return "unknown";
        }
    }

    /**
     * Used only before the loop is scheduled: it puts the row and the in-memory build back to
     * GENERATED and clears the holder.
     */
    private void releaseLockOnFailure(Build build) {
        RaceBuildRepository.releaseLockAndSetState(build.getId(), BuildState.GENERATED.name());
        build.setState(BuildState.GENERATED);
        build.setLockedBy(null);
    }

    private void acquireChunkTickets(World world, Footprint footprint) {
        // Shifting right by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives too: x1 = 35 and x2 = 70 give chunks 2 to 4, and -1 gives chunk -1.
        int chunkX1 = footprint.x1() >> 4;
        int chunkX2 = footprint.x2() >> 4;
        int chunkZ1 = footprint.z1() >> 4;
        int chunkZ2 = footprint.z2() >> 4;
        // Keep every chunk covered by the footprint loaded while the copies are pasted.
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        for (int cx = chunkX1; cx <= chunkX2; cx++) {
            for (int cz = chunkZ1; cz <= chunkZ2; cz++) {
                Chunk chunk = world.getChunkAt(cx, cz);
                // load(true) also generates the chunk if it does not exist yet.
                chunk.load(true);
                chunk.addPluginChunkTicket(plugin);
            }
        }
    }

    /**
     * Failure path for the running loop. It marks the build CONTINUATION_FAILED, clears the lock
     * and unregisters the task, while callers cancel the runnable themselves. The admin's message
     * suggests the reset command when clicked.
     */
    private void failContinue(Player admin, Build build, String reasonForLog, Throwable cause) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                Level.WARNING,
                "Continue of build " + build.getName() + " failed: " + reasonForLog,
                cause);
        RaceBuildRepository.releaseLockAndSetState(build.getId(), BuildState.CONTINUATION_FAILED.name());
        build.setState(BuildState.CONTINUATION_FAILED);
        build.setLockedBy(null);
        RaceManager.getInstance().unregisterActiveTask(build.getId());
        String message = TranslationUtils.getTranslation(admin, "race.continue.failed", build.getName(), reasonForLog);
        String recoveryCommand = "/jaltano race reset " + build.getName() + " confirm";
        admin.sendMessage(Component.text(message).clickEvent(ClickEvent.suggestCommand(recoveryCommand)));
    }

    // ──────────────────────────────────────────────────────────────────────
    // Copy-paste loop (one tick = one level pasted)
    // ──────────────────────────────────────────────────────────────────────
    private final class CopyPasteLoop extends BukkitRunnable {

        private final Player admin;
        private final Build build;
        private final Layout layout;

        /**
         * Index into layout.copies(); index 0 is copy 1, the origin that already exists, so
         * pasting starts at 1.
         */
        private int currentCopyIndexInList = 1; // start after copy 1 (the origin)
        /**
         * Level position within the current copy, set back to 0 each time the loop moves on to the
         * next copy.
         */
        private int nextLevelIndex = 0;

        CopyPasteLoop(Player admin, Build build, Layout layout) {
            this.admin = admin;
            this.build = build;
            this.layout = layout;
        }

        @Override
        public void run() {
            // When the admin has left, the task stops, but the row stays CONTINUING with the lock
            // still held.
            if (!admin.isOnline()) {
                cancel();
                RaceManager.getInstance().unregisterActiveTask(build.getId());
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .fine("Continue of build " + build.getName() + " interrupted: admin disconnected.");
                // The lock is deliberately left in place here.
                return;
            }

            // The completion check comes first, so finalizing takes its own tick after the last
            // copy's skeleton is built.
            if (currentCopyIndexInList >= layout.copies().size()) {
                // Done with all copies.
                cancel();
                try {
                    finalizeContinue();
                } catch (RuntimeException ex) {
                    failContinue(admin, build, ex.getMessage() == null ? "internal error" : ex.getMessage(), ex);
                }
                return;
            }

            CopyLayout currentCopy = layout.copies().get(currentCopyIndexInList);
            int copyNumber = currentCopy.copyIndex();
            int totalCopies = layout.copies().size();

            // Each tick does one step: paste one level, or build the skeleton and advance. With 3
            // copies of 2 levels, copies 2 and 3 each take 2 paste ticks and 1 skeleton tick, then
            // 1 tick finalizes, so 7 ticks in all.
            if (nextLevelIndex < currentCopy.levels().size()) {
                LevelPlacement placement = currentCopy.levels().get(nextLevelIndex);
                try {
                    pasteLevel(currentCopy, placement);
                    admin.sendActionBar(Component.text(TranslationUtils.getTranslation(admin, "race.continue.progress.placing_copy",
                            copyNumber, totalCopies, nextLevelIndex + 1, currentCopy.levels().size(), placement.levelName())));
                } catch (Exception ex) {
                    cancel();
                    failContinue(admin, build, "could not paste copy " + copyNumber + " level " + placement.levelName(), ex);
                    return;
                }
                // Advanced only after a successful paste; a failed paste cancels the task before
                // this line.
                nextLevelIndex++;
                return;
            }

            // All levels of this copy are pasted: build its SAS skeleton, then move to the next copy.
            try {
                // Runs only after every level of this copy is pasted; its copy number comes from
                // the layout, not from the list position.
                SpawnBuilderService.getInstance().buildCopySkeleton(build.getId(), layout, copyNumber);
            } catch (RuntimeException ex) {
                cancel();
                failContinue(admin, build, "could not build SAS skeleton for copy " + copyNumber, ex);
                return;
            }
            currentCopyIndexInList++;
            nextLevelIndex = 0;
        }

        /**
         * Imports the schematic by level name and shifts the footprint corner by the floored min
         * diffs: fp.x1 = 100 with minDiffX = -2.5 floors to -3, which gives a paste x of 103.
         */
        private void pasteLevel(CopyLayout currentCopy, LevelPlacement placement) throws SchematicInvalidException, SchematicNotExistsException,
                WorldEditNotAvailableException, PasteOutsideWorldException, AreaOverlapException, InvalidSelectionException {
            Schematic schematic = AreaSchematicManager.getInstance().importSchematic(placement.levelName());
            Footprint fp = placement.footprint();
            // Offset the footprint corner by the schematic's min diff so the pasted content lands on the footprint.
            World world = Bukkit.getWorld(fp.worldUuid());
            if (world == null) {
                throw new IllegalStateException("Build origin world " + fp.worldUuid() + " is not loaded");
            }
            double minDiffX = schematic.getAreasSchematic().getMinDiffX();
            double minDiffY = schematic.getAreasSchematic().getMinDiffY();
            double minDiffZ = schematic.getAreasSchematic().getMinDiffZ();
            Location pasteLocation = new Location(world,
                    fp.x1() - Math.floor(minDiffX),
                    fp.y1() - Math.floor(minDiffY),
                    fp.z1() - Math.floor(minDiffZ));

            // Every area the paste creates gets a placement row, and the first id becomes the
            // primary area in the RaceAreaRef.
            List<Integer> pastedAreaIds = AreaSchematicService.getInstance().pasteSchematic(admin, schematic, pasteLocation);
            // A paste that creates no area counts as a failure; run catches it and calls
            // failContinue.
            if (pastedAreaIds.isEmpty()) {
                throw new IllegalStateException("Pasted level " + placement.levelName() + " on copy " + currentCopy.copyIndex() + " but no Area was created");
            }
            for (Integer areaId : pastedAreaIds) {
                RaceBuildPlacementRepository.create(
                        RaceBuildPlacementMapper.toAreaEntity(build.getId(), currentCopy.copyIndex(), fp, areaId));
            }
            int primaryAreaId = pastedAreaIds.get(0);
            RaceManager.getInstance().registerAreaRef(
                    new RaceAreaRef(build.getId(), currentCopy.copyIndex(), placement.orderIndex(), primaryAreaId,
                            fp.worldUuid(), fp.x1(), fp.y1(), fp.z1()));
        }

        /**
         * Teleporters are copied before AfterRaceContinueEvent and the state becomes COMPLETE
         * before AfterRaceCompleteEvent. A RuntimeException from any step is caught in run and
         * marks the build CONTINUATION_FAILED, even if an event has already fired.
         */
        private void finalizeContinue() {
            replicateExitTeleporters();
            Bukkit.getPluginManager().callEvent(new AfterRaceContinueEvent(admin, build));

            RaceBuildRepository.releaseLockAndSetState(build.getId(), BuildState.COMPLETE.name());
            build.setState(BuildState.COMPLETE);
            build.setLockedBy(null);
            RaceManager.getInstance().unregisterActiveTask(build.getId());

            Bukkit.getPluginManager().callEvent(new AfterRaceCompleteEvent(admin, build));
            TranslationUtils.sendTranslatedMessage(admin, "race.continue.success", build.getName());
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO,
                    "Race build {0} continued successfully ({1} copies, {2} levels per copy).",
                    build.getName(), build.getCopiesCount(), layout.copies().get(0).levels().size());
        }

        /**
         * The loop index li is used both as the list position and as the level order index. With a
         * copy-1 entrance at (10,64,20) and its teleporter at (14,65,20), the offset is (4,1,0),
         * so a copy entrance at (110,64,20) gets a teleporter at (114,65,20).
         */
        private void replicateExitTeleporters() {
            // For each level, copy 1's exit teleporter is stored for every other copy at the same offset from that copy's level entrance.
            CopyLayout copy1 = layout.copies().get(0);
            for (int li = 0; li < copy1.levels().size(); li++) {
                Location copy1Entrance = copy1.levels().get(li).entranceLocation();
                Optional<ExitTeleporterRef> oCopy1Tp = RaceManager.getInstance().findExitTeleporter(build.getId(), li, 1);
                if (oCopy1Tp.isEmpty()) { // Should have been blocked by collectMissingExitTeleporters; defensive skip.
                    JaltaNoPlugin.getInstance().getJaltaNoLogger()
                            .log(Level.WARNING, "Continue of build {0}: level {1} (copy 1) has no teleporter to replicate.", build.getName(), li);
                    continue;
                }
                ExitTeleporterRef copy1Tp = oCopy1Tp.get();
                int dxFromEntrance = copy1Tp.x() - copy1Entrance.getBlockX();
                int dyFromEntrance = copy1Tp.y() - copy1Entrance.getBlockY();
                int dzFromEntrance = copy1Tp.z() - copy1Entrance.getBlockZ();

                for (int ci = 1; ci < layout.copies().size(); ci++) {
                    Location copyEntrance = layout.copies().get(ci).levels().get(li).entranceLocation();

                    RaceBuildExitTeleporterEntity entity = new RaceBuildExitTeleporterEntity();
                    entity.setBuildId(build.getId());
                    entity.setLevelOrderIndex(li);
                    entity.setCopyIndex(layout.copies().get(ci).copyIndex());
                    // Falls back to the copy-1 teleporter's world when the copy entrance has no
                    // world.
                    entity.setWorld(copyEntrance.getWorld() == null ? copy1Tp.world().toString() : copyEntrance.getWorld().getUID().toString());
                    entity.setX(copyEntrance.getBlockX() + dxFromEntrance);
                    entity.setY(copyEntrance.getBlockY() + dyFromEntrance);
                    entity.setZ(copyEntrance.getBlockZ() + dzFromEntrance);
                    RaceBuildExitTeleporterRepository.upsert(entity);
                }
            }
            // Refreshes after all rows for the build are written and before any display markers
            // are spawned.
            RaceManager.getInstance().refreshExitTeleporters(build.getId());
            // Spawn the display markers for every exit teleporter of the build.
            for (ExitTeleporterRef ref : RaceManager.getInstance().getExitTeleporters(build.getId())) {
                ExitTeleporterDisplayService.getInstance().spawn(ref);
            }
        }
    }
}
