package eu.jaltano.multilevelrace.service;

import eu.jaltano.area.schematic.SchematicUrlUtils;
import eu.jaltano.area.schematic.service.SchematicDownloadService;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.PlayersPerCopy;
import eu.jaltano.multilevelrace.ReservedRaceLiteral;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildNameExistsException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildNameInvalidException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildNameReservedException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceBuildNotFoundException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceDirtyDraftException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceEditWhileRunningException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceInvalidStateException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceLevelDownloadFailedException;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.mapper.RaceBuildLevelMapper;
import eu.jaltano.multilevelrace.mapper.RaceBuildMapper;
import eu.jaltano.multilevelrace.repository.RaceBuildLevelRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildRepository;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Orchestrates the lifecycle of {@link Build}s — creation,
 * validation, editing, and deletion.
 *
 * <p>
 * Editing operations refuse to run while the build has a running run.
 */
public final class BuildService {

    /** Singleton instance, lazily initialized. */
    private static BuildService INSTANCE = null;

    /**
     * Brigadier-safe identifier pattern for build names. Only letters,
     * digits, underscores, dots, plus and minus signs are allowed, so the
     * name can be used as a single literal command argument.
     */
    private static final Pattern BRIGADIER_SAFE_NAME =
            Pattern.compile("^[A-Za-z0-9_.+-]+$");

    /** Manager that owns the in-memory build state. */
    private final RaceManager manager;

    /** Returns the canonical singleton instance. */
    public static BuildService getInstance() {
        // Lazy creation without synchronization: two threads arriving here together could each
        // build an instance, so the first call is expected on a single thread.
        if (INSTANCE == null) {
            INSTANCE = new BuildService();
        }
        return INSTANCE;
    }

    /**
     * The manager is captured once, so this service always works against the RaceManager instance
     * current at first access.
     */
    private BuildService() {
        manager = RaceManager.getInstance();
    }

    /**
     * Returns whether the given build has an active run registered in memory.
     *
     * @param buildId the build's database ID.
     * @return {@code true} if an active run is registered for the build,
     * {@code false} otherwise.
     */
    public boolean hasActiveRun(int buildId) {
        return manager.getActiveRun(buildId).isPresent();
    }

    // ------------------------------------------------------------------
    // Build CRUD
    // ------------------------------------------------------------------

    /**
     * Creates a new build in DRAFT state.
     *
     * @param name unique build name.
     * @param playersPerCopy size of a copy group.
     * @param copiesCount maximum number of parallel copies.
     * @return the newly-created build.
     *
     * @throws MultiLevelRaceBuildNameInvalidException
     * if {@code name} contains characters outside
     * {@code [A-Za-z0-9_.+-]}.
     * @throws MultiLevelRaceBuildNameReservedException
     * if {@code name} is a reserved keyword that would shadow a
     * fixed Brigadier sub-literal.
     * @throws MultiLevelRaceBuildNameExistsException
     * if a build with the same name already exists.
     */
    public Build createBuild(String name, PlayersPerCopy playersPerCopy, int copiesCount)
            throws MultiLevelRaceBuildNameInvalidException,
            MultiLevelRaceBuildNameReservedException,
            MultiLevelRaceBuildNameExistsException {
        // The whole name must match, so an empty name fails here and never reaches the
        // reserved-word or duplicate checks.
        if (!BRIGADIER_SAFE_NAME.matcher(name).matches()) {
            throw new MultiLevelRaceBuildNameInvalidException(name);
        }
        // A name can be well formed and still collide with a fixed command literal, so this check
        // runs after the character check.
        if (ReservedRaceLiteral.isReserved(name)) {
            throw new MultiLevelRaceBuildNameReservedException(name);
        }

        // Both the in-memory registry and the database are checked, so a row that exists but is
        // not loaded still blocks the name.
        final Optional<Build> existing = manager.findByName(name);
        if (existing.isPresent() || RaceBuildRepository.findByName(name).isPresent()) {
            throw new MultiLevelRaceBuildNameExistsException(name);
        }

        final Build build = new Build(name, playersPerCopy, copiesCount);
        // Persist first so the build carries its generated id; only then
        // register the in-memory entity.
        final Integer generatedId = RaceBuildRepository.create(RaceBuildMapper.toEntity(build));
        // The id comes from the insert; setting it before manager.add means the registry never
        // holds a build without an id.
        build.setId(generatedId);
        manager.add(build);
        return build;
    }

    /**
     * Deletes a build, after verifying it holds no placements.
     * Only valid while the build is still in DRAFT
     *
     * @param build the build to delete.
     *
     * @throws MultiLevelRaceInvalidStateException
     * if the build is not in DRAFT.
     * @throws MultiLevelRaceDirtyDraftException
     * if the build holds placements (blocks were scanned) that would be
     * orphaned in the world.
     */
    public void deleteBuildIfClean(Build build)
            throws MultiLevelRaceInvalidStateException, MultiLevelRaceDirtyDraftException {
        // Only a DRAFT build may be deleted this way; placed builds go through the cleanup path
        // instead.
        if (build.getState() != BuildState.DRAFT) {
            throw new MultiLevelRaceInvalidStateException(
                    build.getName(), BuildState.DRAFT, build.getState());
        }
        // Any placement row, even one, blocks the delete, because removing the build row would
        // leave its blocks in the world with nothing tracking them.
        final int placementCount = RaceBuildPlacementRepository.countByBuildId(build.getId());
        if (placementCount > 0) {
            throw new MultiLevelRaceDirtyDraftException(build.getName(), placementCount);
        }
        // Level rows are deleted before the build row they belong to, so no level is left pointing
        // at a missing build.
        RaceBuildLevelRepository.deleteAllByBuildId(build.getId());
        RaceBuildRepository.deleteById(build.getId());
        // The in-memory entry is dropped last, so a repository failure above leaves the build
        // still visible and retryable.
        manager.remove(build);
    }

    /**
     * Returns the in-memory build with the given name, if loaded.
     *
     * @param name the build name.
     * @return the build, or {@link Optional#empty()} if not loaded.
     */
    public Optional<Build> findByName(String name) {
        return manager.findByName(name);
    }

    /**
     * Returns the in-memory build with the given name.
     *
     * @param name the build name.
     * @return the loaded build.
     * @throws MultiLevelRaceBuildNotFoundException
     * if no such build is loaded.
     */
    public Build requireByName(String name) throws MultiLevelRaceBuildNotFoundException {
        return manager.findByName(name)
                .orElseThrow(() -> new MultiLevelRaceBuildNotFoundException(name));
    }

    /**
     * Returns all in-memory build definitions.
     *
     * @return list of all loaded builds.
     */
    public List<Build> findAll() {
        return manager.findAll();
    }

    // ------------------------------------------------------------------
    // Build level CRUD — routed through {@link SchematicDownloadService}
    // ------------------------------------------------------------------

    /**
     * Adds a level to the build by downloading its schematic file from
     * the URL given by {@link SchematicUrlUtils}. The level is appended
     * at the next free order index.
     *
     * <p>
     * Any pre-existing cache file at
     * {@code schematics/<filename>.leschem} in the plugin's data folder is
     * discarded so the download lands fresh.
     *
     * @param build the build to extend.
     * @param levelFilename the
     * {@link SchematicUrlUtils}-compatible filename.
     * @param onSuccess success callback receiving the created
     * {@link BuildLevel}.
     * @param onFailure failure callback receiving a
     * {@link MultiLevelRaceLevelDownloadFailedException} or a
     * {@link MultiLevelRaceEditWhileRunningException}.
     */
    public void addLevel(Build build, String levelFilename,
            Consumer<BuildLevel> onSuccess,
            Consumer<AbstractLasersException> onFailure) {
        // The running check reports through onFailure rather than throwing, so callers handle
        // every outcome through the two callbacks.
        try {
            ensureNotRunning(build);
        } catch (MultiLevelRaceEditWhileRunningException ex) {
            onFailure.accept(ex);
            return;
        }

        // Discard any stale cached schematic so the download is fresh.
        final File cached = new File(
                Bukkit.getServer().getPluginManager()
                        .getPlugin("JaltaNo").getDataFolder(),
                "schematics" + File.separator + levelFilename + ".leschem");
        // The failure path is taken only when a file exists and cannot be removed; a missing cache
        // file is not an error.
        if (cached.isFile() && !cached.delete()) {
            onFailure.accept(new MultiLevelRaceLevelDownloadFailedException(
                    levelFilename, "could not delete existing cached schematic file"));
            return;
        }

        final String url = SchematicUrlUtils.buildDownloadUrl(levelFilename);
        // Completion is asynchronous; the callbacks may run after this method returns, so the
        // level is not yet present when addLevel returns.
        SchematicDownloadService.getInstance().downloadAndSaveToFileAsync(
                url,
                levelFilename,
                () -> persistLevelAndRespond(build, levelFilename, onSuccess),
                ex -> onFailure.accept(new MultiLevelRaceLevelDownloadFailedException(
                        levelFilename,
                        TranslationUtils.getTranslation(null, ex.getCode(), ex.getParams()))));
    }

    /**
     * Persists a freshly-added {@link BuildLevel},
     * appends it to the build's level list and notifies the caller.
     */
    private void persistLevelAndRespond(Build build, String levelFilename,
            Consumer<BuildLevel> onSuccess) {
        // The next index equals the current count, e.g. three levels at 0..2 give the new level
        // index 3; this assumes indices are already contiguous.
        final int orderIndex = build.getLevels().size();
        final BuildLevel level = new BuildLevel(build.getId(), orderIndex, levelFilename);
        // The row is inserted first so the level has its generated id before it joins the
        // in-memory list.
        final Integer id = RaceBuildLevelRepository.create(RaceBuildLevelMapper.toEntity(level));
        level.setId(id);
        build.getLevels().add(level);
        onSuccess.accept(level);
    }

    /**
     * Removes a level from the build. Subsequent levels are
     * renumbered to keep {@code order} contiguous from 0.
     *
     * @param build the parent build.
     * @param level the level to remove.
     * @throws MultiLevelRaceEditWhileRunningException
     * if the build is mid-run.
     */
    public void removeLevel(Build build, BuildLevel level)
            throws MultiLevelRaceEditWhileRunningException {
        // The database row is deleted before the in-memory removal; the remaining levels are then
        // renumbered, e.g. removing index 1 of 0,1,2 turns the old 2 into 1.
        ensureNotRunning(build);
        RaceBuildLevelRepository.deleteById(level.getId());
        build.getLevels().remove(level);
        persistContiguousOrderIndices(build);
    }

    /**
     * Re-positions a level within the build. Subsequent levels
     * are renumbered to keep {@code order} contiguous from 0.
     *
     * @param build the parent build.
     * @param level the level to move.
     * @param newOrderIndex the new 0-based position, clamped to the level list.
     * @throws MultiLevelRaceEditWhileRunningException
     * if the build is mid-run.
     */
    public void reorderLevel(Build build, BuildLevel level, int newOrderIndex)
            throws MultiLevelRaceEditWhileRunningException {
        ensureNotRunning(build);
        final int oldIndex = level.getOrderIndex();
        // The target is clamped into 0..size-1, e.g. 9 with four levels becomes 3 and -2 becomes
        // 0. With an empty list the upper bound is -1 and the result is 0.
        final int clamped = Math.max(0, Math.min(newOrderIndex, build.getLevels().size() - 1));
        // If the position does not change, the list and the database are left untouched.
        if (clamped == oldIndex) {
            return;
        }
        // The level is removed and then inserted at the clamped index of the shortened list, so
        // every later level shifts by one.
        build.getLevels().remove(level);
        build.getLevels().add(clamped, level);
        persistContiguousOrderIndices(build);
    }

    /**
     * Re-assigns 0-based order indices to all levels and persists them.
     */
    private void persistContiguousOrderIndices(Build build) {
        // With no levels there is nothing to renumber, and the repository is not called.
        if (build.getLevels().isEmpty()) {
            return;
        }
        // Persist the new order in a single repository call.
        final int[] orderedIds = new int[build.getLevels().size()];
        // List position becomes the order index, so the persisted order always runs 0..n-1 without
        // gaps, matching the id array sent below.
        for (int i = 0; i < build.getLevels().size(); i++) {
            final BuildLevel l = build.getLevels().get(i);
            l.setOrderIndex(i);
            orderedIds[i] = l.getId();
        }
        RaceBuildLevelRepository.renumberLevels(build.getId(), orderedIds);
    }

    /**
     * Updates the {@link PlayersPerCopy} of a build.
     *
     * @param build the build to update.
     * @param value the new players-per-copy value.
     * @throws MultiLevelRaceEditWhileRunningException
     * if the build is mid-run.
     */
    public void setPlayersPerCopy(Build build, PlayersPerCopy value)
            throws MultiLevelRaceEditWhileRunningException {
        ensureNotRunning(build);
        build.setPlayersPerCopy(value);
        // The repository stores the numeric count, not the PlayersPerCopy value itself.
        RaceBuildRepository.updatePlayersPerCopy(build.getId(), value.getCount());
    }

    /**
     * Updates the {@code copies-count} of a build.
     *
     * @param build the build to update.
     * @param value the new copies-count value.
     * @throws MultiLevelRaceEditWhileRunningException
     * if the build is mid-run.
     */
    public void setCopiesCount(Build build, int value)
            throws MultiLevelRaceEditWhileRunningException {
        ensureNotRunning(build);
        build.setCopiesCount(value);
        RaceBuildRepository.updateCopiesCount(build.getId(), value);
    }

    private void ensureNotRunning(Build build) throws MultiLevelRaceEditWhileRunningException {
        // The check reads the database, while hasActiveRun reads the in-memory registry; edits are
        // refused based on the persisted run state.
        if (RaceRunRepository.hasRunningRun(build.getId())) {
            throw new MultiLevelRaceEditWhileRunningException(build.getName());
        }
    }
}
