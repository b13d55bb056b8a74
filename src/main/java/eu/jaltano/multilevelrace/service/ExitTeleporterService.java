package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.entity.RaceBuildExitTeleporterEntity;
import eu.jaltano.multilevelrace.entity.RaceBuildPlacementEntity;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceWandBuildMissingException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceWandNotInLevelException;
import eu.jaltano.multilevelrace.exception.MultiLevelRaceWandWrongStateException;
import eu.jaltano.multilevelrace.manager.RaceAreaRef;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.repository.RaceBuildExitTeleporterRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Location;

/**
 * Service backing the admin click on the exit teleporter. Resolves the clicked position to the
 * level whose area on copy 1 contains it, and upserts the exit teleporter record.
 */
public final class ExitTeleporterService {

    private static ExitTeleporterService INSTANCE;

    private ExitTeleporterService() {
    }

    public static ExitTeleporterService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExitTeleporterService();
        }
        return INSTANCE;
    }

    /**
     * Result of a wand click that defined the exit teleporter for a level.
     *
     * @param level       The level the admin targeted.
     * @param overwriting {@code true} when this click replaced a previous definition.
     */
    public record Result(BuildLevel level, boolean overwriting) {
    }

    /**
     * Defines (or overwrites) the exit teleporter for the level whose footprint contains the
     * admin-clicked block.
     *
     * @param buildName Name of the wand-bound build.
     * @param admin     The location to use as the exit teleporter position.
     * @return A descriptor of the level that was operated on.
     * @throws MultiLevelRaceWandBuildMissingException When the build no longer exists.
     * @throws MultiLevelRaceWandWrongStateException   When the build is neither GENERATED nor
     *                                                  COMPLETE, or has no id.
     * @throws MultiLevelRaceWandNotInLevelException   When no level footprint contains the clicked
     *                                                  block.
     */
    public Result defineFromAdminLocation(String buildName, Location admin)
            throws MultiLevelRaceWandBuildMissingException,
            MultiLevelRaceWandWrongStateException,
            MultiLevelRaceWandNotInLevelException {
        Build build = RaceManager.getInstance().findByName(buildName)
                .orElseThrow(() -> new MultiLevelRaceWandBuildMissingException(buildName));
        // Exit teleporters can only be placed once copy 1 has been pasted, which happens in
        // GENERATED and COMPLETE; DRAFT and GENERATING builds have no placement rows yet.
        if (build.getState() != BuildState.GENERATED && build.getState() != BuildState.COMPLETE) {
            throw new MultiLevelRaceWandWrongStateException(buildName, build.getState());
        }
        // Every lookup below is keyed by the build id, so a build that was never persisted is
        // treated as being in the wrong state.
        if (build.getId() == null) {
            throw new MultiLevelRaceWandWrongStateException(buildName, build.getState());
        }

        // A location with no world cannot match any stored area, so it is reported as outside
        // every level rather than failing later on a null world.
        UUID adminWorldUuid = admin.getWorld() == null ? null : admin.getWorld().getUID();
        if (adminWorldUuid == null) {
            throw new MultiLevelRaceWandNotInLevelException(buildName, collectUndefinedLevelNames(build));
        }
        int px = admin.getBlockX();
        int py = admin.getBlockY();
        int pz = admin.getBlockZ();

        // Only copy 1 is searched, because it is the only copy that generation pastes and records
        // placements for.
        List<RaceBuildPlacementEntity> copy1Areas = RaceBuildPlacementRepository
                .findAreasByBuildIdAndCopyIndex(build.getId(), 1);
        Integer matchedLevelOrderIndex = null;
        for (RaceBuildPlacementEntity area : copy1Areas) {
            // Area worlds are stored as UUID strings, so the comparison uses the string form of
            // the admin's world UUID.
            if (!area.getWorld().equals(adminWorldUuid.toString())) {
                continue;
            }
            if (!containsBlock(area, px, py, pz)) {
                continue;
            }
            // Rows with no area id cannot be resolved to a level reference and are skipped rather
            // than aborting the search.
            Integer areaId = area.getAreaId();
            if (areaId == null) {
                continue;
            }
            // The first contained area with a registered reference wins. If footprints overlap,
            // the order of the repository results decides which level is picked.
            Optional<RaceAreaRef> ref = RaceManager.getInstance().findAreaRef(areaId);
            if (ref.isPresent()) {
                matchedLevelOrderIndex = ref.get().levelOrderIndex();
                break;
            }
        }
        if (matchedLevelOrderIndex == null) {
            throw new MultiLevelRaceWandNotInLevelException(buildName, collectUndefinedLevelNames(build));
        }
        // The level is looked up by order index in the in-memory build. A stale index whose level
        // was removed is reported the same way as a click outside every level.
        BuildLevel level = findLevelByOrderIndex(build, matchedLevelOrderIndex);
        if (level == null || level.getId() == null) {
            throw new MultiLevelRaceWandNotInLevelException(buildName, collectUndefinedLevelNames(build));
        }

        // This must be read before the upsert. Afterwards the record always exists, and every
        // click would be reported as a move.
        boolean overwriting = RaceManager.getInstance()
                .findExitTeleporter(build.getId(), matchedLevelOrderIndex, 1)
                .isPresent();

        RaceBuildExitTeleporterEntity entity = new RaceBuildExitTeleporterEntity();
        entity.setBuildId(build.getId());
        entity.setLevelOrderIndex(matchedLevelOrderIndex);
        entity.setCopyIndex(1);
        entity.setWorld(adminWorldUuid.toString());
        entity.setX(px);
        entity.setY(py);
        entity.setZ(pz);
        RaceBuildExitTeleporterRepository.upsert(entity);
        // Refreshing the cache has to happen before the re-read below, so the new marker is
        // spawned at the new coordinates and not the old ones.
        RaceManager.getInstance().refreshExitTeleporters(build.getId());

        // Despawn the previous marker for this level on copy 1 (move case), then spawn a
        // fresh one so the marker tracks the new clicked block immediately.
        ExitTeleporterDisplayService displayService = ExitTeleporterDisplayService.getInstance();
        displayService.despawnByKey(build.getId(), matchedLevelOrderIndex, 1);
        RaceManager.getInstance()
                .findExitTeleporter(build.getId(), matchedLevelOrderIndex, 1)
                .ifPresent(displayService::spawn);

        JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE,
                "Exit teleporter {0} for build {1} level {2} (orderIndex {3}): world={4} x={5} y={6} z={7}.",
                new Object[] {
                    overwriting ? "moved" : "set",
                    build.getName(),
                    level.getLevelName(),
                    matchedLevelOrderIndex,
                    adminWorldUuid,
                    px, py, pz
                });

        return new Result(level, overwriting);
    }

    /**
     * Returns the level names of all levels in the build that do not yet have an exit teleporter
     * for copy 1.
     *
     * @param build The build to inspect.
     * @return Level names without an exit teleporter.
     */
    public List<String> collectUndefinedLevelNames(Build build) {
        Set<Integer> definedLevelIndices = new HashSet<>();
        // A build without an id has no stored rows, so every level is reported as undefined.
        if (build.getId() != null) {
            for (RaceBuildExitTeleporterEntity row : RaceBuildExitTeleporterRepository
                    .findByBuildIdAndCopyIndex(build.getId(), 1)) {
                definedLevelIndices.add(row.getLevelOrderIndex());
            }
        }
        List<String> out = new ArrayList<>();
        for (BuildLevel level : build.getLevels()) {
            if (!definedLevelIndices.contains(level.getOrderIndex())) {
                out.add(level.getLevelName());
            }
        }
        return out;
    }

    /**
     * The corners can be stored in either order, so each axis is normalised to min and max. Both
     * bounds are inclusive. For example, x1 = 10 and x2 = 4 contain blocks 4 through 10.
     */
    private static boolean containsBlock(RaceBuildPlacementEntity area, int px, int py, int pz) {
        int xMin = Math.min(area.getX1(), area.getX2());
        int xMax = Math.max(area.getX1(), area.getX2());
        int yMin = Math.min(area.getY1(), area.getY2());
        int yMax = Math.max(area.getY1(), area.getY2());
        int zMin = Math.min(area.getZ1(), area.getZ2());
        int zMax = Math.max(area.getZ1(), area.getZ2());
        return px >= xMin && px <= xMax
                && py >= yMin && py <= yMax
                && pz >= zMin && pz <= zMax;
    }

    /**
     * Returns null when no level has the index, and the caller turns that into a not-in-level
     * error.
     */
    private static BuildLevel findLevelByOrderIndex(Build build, int orderIndex) {
        for (BuildLevel level : build.getLevels()) {
            if (level.getOrderIndex() == orderIndex) {
                return level;
            }
        }
        return null;
    }
}
