/*
 * Generates a DRAFT race build by pasting each level of copy 1 from its schematic into the world
 * around the admin. generate checks preconditions and fires a cancellable BeforeRaceGenerateEvent.
 * It then moves the build from DRAFT to GENERATING under the admin's lock and stores the admin's
 * position as both origin and spawn anchor. Next it computes and validates the layout, keeps the
 * covered chunks loaded, and schedules a LevelPasteLoop that pastes one level per tick and finally
 * builds the spawn structures. A failure before the loop starts puts the build back to DRAFT; a
 * failure inside the loop leaves it in GENERATION_FAILED.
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
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.entity.RaceBuildEntity;
import eu.jaltano.multilevelrace.event.AfterRaceGenerateEvent;
import eu.jaltano.multilevelrace.event.BeforeRaceGenerateEvent;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildLockedException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceFootprintConflictException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceInvalidStateException;
import eu.jaltano.multilevelrace.layout.CopyLayout;
import eu.jaltano.multilevelrace.layout.Footprint;
import eu.jaltano.multilevelrace.layout.FootprintValidationResult;
import eu.jaltano.multilevelrace.layout.Layout;
import eu.jaltano.multilevelrace.layout.LayoutService;
import eu.jaltano.multilevelrace.layout.LevelPlacement;
import eu.jaltano.multilevelrace.manager.RaceAreaRef;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.mapper.RaceBuildPlacementMapper;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildRepository;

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
 * Runs the race generation pipeline: precondition checks, lock acquisition, footprint conflict
 * detection, schematic paste per level and spawn construction.
 *
 * <p>Only copy 1 is pasted.</p>
 */
public final class GenerateService {

    /**
     * Lazily created single instance; it holds no per-build state, because each generation keeps
     * its state in its own LevelPasteLoop.
     */
    private static GenerateService INSTANCE;

    private GenerateService() {
    }

    public static GenerateService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GenerateService();
        }
        return INSTANCE;
    }

    /**
     * Runs the generation pipeline against a DRAFT build.
     *
     * @param admin Admin who invoked the generation (origin = their current position).
     * @param build The build to generate.
     * @throws MultiLevelRaceInvalidStateException        Build is not in DRAFT or not ready for generation.
     * @throws MultiLevelRaceBuildLockedException         Another admin already locked the build.
     * @throws MultiLevelRaceFootprintConflictException   Layout footprint conflicts with existing content.
     */
    public void generate(Player admin, Build build)
            throws MultiLevelRaceInvalidStateException,
                   MultiLevelRaceBuildLockedException,
                   MultiLevelRaceFootprintConflictException {
        // The four checks all run before the event, the lock or any write, so a rejected build is
        // left untouched; each throws the same exception naming DRAFT as expected, for example an
        // empty level list or a copies count of 0.
        if (build.getState() != BuildState.DRAFT) {
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.DRAFT, build.getState());
        }
        if (build.getLevels().isEmpty()) {
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.DRAFT, build.getState());
        }
        if (build.getPlayersPerCopy() == null) {
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.DRAFT, build.getState());
        }
        if (build.getCopiesCount() < 1) {
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.DRAFT, build.getState());
        }

        // A cancelling listener makes generate return normally without an exception, and nothing
        // has been locked or written at that point.
        BeforeRaceGenerateEvent before = new BeforeRaceGenerateEvent(admin, build);
        Bukkit.getPluginManager().callEvent(before);
        if (before.isCancelled()) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger()
                    .fine("generate cancelled by BeforeRaceGenerateEvent listener for build " + build.getName());
            return;
        }

        // The repository is asked to move the row from DRAFT to GENERATING under this admin's
        // UUID; a false result means the transition did not happen.
        boolean locked = RaceBuildRepository.tryAcquireLock(build.getId(),
                admin.getUniqueId().toString(),
                BuildState.DRAFT.name(), BuildState.GENERATING.name());
        if (!locked) {
            // A stored holder yields a locked exception naming that player; with no row or no
            // holder the failure is reported as a wrong state instead.
            String holderName = resolveHolderName(build);
            if (holderName != null) {
                throw new MultiLevelRaceBuildLockedException(build.getName(), holderName);
            }
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.DRAFT, build.getState());
        }
        // The in-memory build is updated only after the repository accepted the lock, so memory
        // and storage agree.
        build.setState(BuildState.GENERATING);
        build.setLockedBy(admin.getUniqueId());

        // The clone keeps the stored origin independent of the Location object returned for the
        // admin.
        Location originLoc = admin.getLocation().clone();
        World world = originLoc.getWorld();
        // The lock is already held here, so it must be released back to DRAFT before throwing, or
        // the build would stay stuck in GENERATING.
        if (world == null) {
            releaseLockOnFailure(build);
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.DRAFT, BuildState.GENERATING);
        }
        build.setOriginLocation(originLoc);
        // The spawn anchor and the build origin coincide.
        build.setSpawnAnchorLocation(originLoc.clone());
        // Origin and spawn anchor are persisted with identical coordinates, yaw and pitch, both
        // keyed by the world UUID.
        RaceBuildRepository.updateOrigin(build.getId(),
                world.getUID().toString(),
                originLoc.getX(), originLoc.getY(), originLoc.getZ(),
                originLoc.getYaw(), originLoc.getPitch());
        RaceBuildRepository.updateSpawnAnchor(build.getId(),
                world.getUID().toString(),
                originLoc.getX(), originLoc.getY(), originLoc.getZ(),
                originLoc.getYaw(), originLoc.getPitch());

        Layout layout;
        try {
            layout = LayoutService.getInstance().computeLayout(build, originLoc);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the layout computation is turned into an
            // invalid-state error after undoing the lock.
            releaseLockOnFailure(build);
            throw new MultiLevelRaceInvalidStateException(build.getName(), BuildState.DRAFT, BuildState.GENERATING);
        }

        FootprintValidationResult validation = LayoutService.getInstance().validateFootprint(layout);
        // Only the Conflict variant aborts; its details are passed on in the exception so the
        // caller can report them.
        if (validation instanceof FootprintValidationResult.Conflict conflict) {
            releaseLockOnFailure(build);
            throw new MultiLevelRaceFootprintConflictException(build.getName(), conflict);
        }

        // Chunks are loaded and ticketed before the loop is scheduled, so later ticks paste into
        // loaded chunks.
        acquireChunkTickets(world, layout.totalFootprint());

        LevelPasteLoop loop = new LevelPasteLoop(admin, build, layout);
        // A delay and period of 1 tick paste the first level on the next tick; the task is
        // registered under the build id and unregistered on every terminal path of the loop.
        BukkitTask task = loop.runTaskTimer(JaltaNoPlugin.getInstance(), 1L, 1L);
        RaceManager.getInstance().registerActiveTask(build.getId(), task);
    }

    /**
     * Returns null when no row or no holder exists, and "unknown" when the stored value is not a
     * UUID or the player has no known name.
     */
    private String resolveHolderName(Build build) {
        Optional<RaceBuildEntity> rowOpt =
                RaceBuildRepository.findById(build.getId());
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
     * Used only before the paste loop starts, when nothing has been pasted yet, so returning to
     * DRAFT lets the admin simply retry.
     */
    private void releaseLockOnFailure(Build build) {
        RaceBuildRepository.releaseLockAndSetState(build.getId(), BuildState.DRAFT.name());
        build.setState(BuildState.DRAFT);
        build.setLockedBy(null);
    }

    private void acquireChunkTickets(World world, Footprint footprint) {
        // An arithmetic shift by 4 floors toward negative infinity, so x = -1 maps to chunk -1 and
        // x = 31 to chunk 1, giving chunks -1 to 1; the loops only run when x1 ≤ x2 and z1 ≤ z2.
        int chunkX1 = footprint.x1() >> 4;
        int chunkX2 = footprint.x2() >> 4;
        int chunkZ1 = footprint.z1() >> 4;
        int chunkZ2 = footprint.z2() >> 4;
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        for (int cx = chunkX1; cx <= chunkX2; cx++) {
            for (int cz = chunkZ1; cz <= chunkZ2; cz++) {
                Chunk chunk = world.getChunkAt(cx, cz);
                // Loading with true lets the server generate chunks that do not exist yet; the
                // plugin ticket then keeps them loaded.
                chunk.load(true);
                chunk.addPluginChunkTicket(plugin);
            }
        }
    }

    /**
     * Callers cancel the task themselves before calling this. The admin gets a clickable message
     * that suggests the reset command without running it.
     */
    private void failGenerate(Player admin, Build build, String reasonForLog, Throwable cause) {
        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                Level.WARNING,
                "Generation of build " + build.getName() + " failed: " + reasonForLog,
                cause);
        RaceBuildRepository.releaseLockAndSetState(build.getId(), BuildState.GENERATION_FAILED.name());
        build.setState(BuildState.GENERATION_FAILED);
        build.setLockedBy(null);
        RaceManager.getInstance().unregisterActiveTask(build.getId());

        String message = TranslationUtils.getTranslation(admin, "race.generate.failed",
                build.getName(), reasonForLog);
        String recoveryCommand = "/jaltano race reset " + build.getName() + " confirm";
        admin.sendMessage(Component.text(message)
                .clickEvent(ClickEvent.suggestCommand(recoveryCommand)));
    }

    /**
     * One-tick-per-level paste loop.
     */
    private final class LevelPasteLoop extends BukkitRunnable {

        private final Player admin;
        private final Build build;
        private final Layout layout;
        /**
         * Counts the levels pasted so far; it is both the index into copy 1's level list and the
         * order index stored in each area reference.
         */
        private int nextLevelIndex = 0;

        LevelPasteLoop(Player admin, Build build, Layout layout) {
            this.admin = admin;
            this.build = build;
            this.layout = layout;
        }

        @Override
        public void run() {
            // If the admin disconnects, the task stops, the lock is released and the build moves to
            // GENERATION_FAILED. Levels already pasted remain.
            if (!admin.isOnline()) {
                this.cancel();
                RaceBuildRepository.releaseLockAndSetState(build.getId(), BuildState.GENERATION_FAILED.name());
                build.setState(BuildState.GENERATION_FAILED);
                build.setLockedBy(null);
                RaceManager.getInstance().unregisterActiveTask(build.getId());
                JaltaNoPlugin.getInstance().getJaltaNoLogger()
                        .fine("Generation of build " + build.getName() + " interrupted: admin disconnected.");
                return;
            }

            // Only the first copy in the layout is pasted, and it is stored as copy index 1.
            CopyLayout copy = layout.copies().get(0);
            // With 3 levels, ticks 1 to 3 paste levels 0 to 2 and tick 4 finalizes; a runtime
            // error while finalizing becomes a GENERATION_FAILED, with "internal error" when it
            // has no message.
            if (nextLevelIndex >= copy.levels().size()) {
                this.cancel();
                try {
                    finalizeGeneration();
                } catch (RuntimeException ex) {
                    failGenerate(admin, build, ex.getMessage() == null ? "internal error" : ex.getMessage(), ex);
                }
                return;
            }

            LevelPlacement placement = copy.levels().get(nextLevelIndex);
            // The 1-based number feeds the progress text, for example level 2 of 5.
            int levelNumber = nextLevelIndex + 1;
            int totalLevels = copy.levels().size();
            // The action bar message sits inside the try block, so a failure there also stops
            // generation; any exception, checked or not, ends the loop.
            try {
                pasteLevel(placement);
                admin.sendActionBar(Component.text(
                        TranslationUtils.getTranslation(admin, "race.generate.progress.placing_level",
                                levelNumber, totalLevels, placement.levelName())));
            } catch (Exception ex) {
                this.cancel();
                failGenerate(admin, build, "could not paste level " + placement.levelName(), ex);
                return;
            }
            // Advanced only after a successful paste, so a failed level is never counted as done.
            nextLevelIndex++;
        }

        private void pasteLevel(LevelPlacement placement)
                throws SchematicInvalidException,
                       SchematicNotExistsException,
                       WorldEditNotAvailableException,
                       PasteOutsideWorldException,
                       AreaOverlapException,
                       InvalidSelectionException {
            Schematic schematic = AreaSchematicManager.getInstance().importSchematic(placement.levelName());
            Footprint fp = placement.footprint();
            // An unloaded world surfaces as an IllegalStateException, which run catches like any
            // paste error.
            World world = Bukkit.getWorld(fp.worldUuid());
            if (world == null) {
                throw new IllegalStateException("Build origin world " + fp.worldUuid() + " is not loaded");
            }
            double minDiffX = schematic.getAreasSchematic().getMinDiffX();
            double minDiffY = schematic.getAreasSchematic().getMinDiffY();
            double minDiffZ = schematic.getAreasSchematic().getMinDiffZ();
            // Each axis subtracts the floored schematic offset from the footprint corner; for
            // example x1 = 100 and minDiffX = -2.5 floor to -3 and give a paste X of 103.
            Location pasteLocation = new Location(
                    world,
                    fp.x1() - Math.floor(minDiffX),
                    fp.y1() - Math.floor(minDiffY),
                    fp.z1() - Math.floor(minDiffZ)
            );
            List<Integer> pastedAreaIds = AreaSchematicService.getInstance()
                    .pasteSchematic(admin, schematic, pasteLocation);
            // An empty result is treated as failure, because the level would have no area to
            // reference.
            if (pastedAreaIds.isEmpty()) {
                throw new IllegalStateException("Pasted level " + placement.levelName()
                        + " but no Area was created");
            }

            // Every pasted area gets a placement row for copy 1 with the level's footprint;
            // ExitTeleporterService later scans these copy-1 rows to map a clicked block to its
            // area.
            for (Integer areaId : pastedAreaIds) {
                RaceBuildPlacementRepository.create(
                    RaceBuildPlacementMapper
                        .toAreaEntity(build.getId(), 1, fp, areaId));
            }

            // The first pasted area is registered as the level's reference area.
            int primaryAreaId = pastedAreaIds.get(0);
            // The reference ties the area id to the 0-based nextLevelIndex as the level order
            // index; ExitTeleporterService resolves a clicked area to its level through this
            // reference.
            RaceManager.getInstance().registerAreaRef(new RaceAreaRef(
                    build.getId(),
                    1,
                    nextLevelIndex,
                    primaryAreaId,
                    fp.worldUuid(),
                    fp.x1(),
                    fp.y1(),
                    fp.z1()));
        }

        /**
         * The spawn structures are built before the state becomes GENERATED, so if either builder
         * throws, run's catch records GENERATION_FAILED instead. The after-event and the next-step
         * message follow only once the lock is released.
         */
        private void finalizeGeneration() {
            SpawnBuilderService.getInstance().buildHallFloor(build.getId(), layout);
            SpawnBuilderService.getInstance().buildCopySkeleton(build.getId(), layout, 1);
            RaceBuildRepository.releaseLockAndSetState(build.getId(), BuildState.GENERATED.name());
            build.setState(BuildState.GENERATED);
            build.setLockedBy(null);
            RaceManager.getInstance().unregisterActiveTask(build.getId());
            Bukkit.getPluginManager().callEvent(new AfterRaceGenerateEvent(admin, build));
            TranslationUtils.sendTranslatedMessage(admin, "race.generate.next_step.message",
                    build.getName());
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.INFO,
                    "Race build {0} generated successfully (copy 1 / {1}, {2} levels).",
                    new Object[]{build.getName(), build.getCopiesCount(), layout.copies().get(0).levels().size()});
        }
    }
}
