package eu.jaltano.multilevelrace.service;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.RunGroup;
import eu.jaltano.multilevelrace.RunGroupStatus;
import eu.jaltano.multilevelrace.manager.RaceAreaRef;
import eu.jaltano.multilevelrace.manager.RaceManager;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Resolves a player's running-run resume target.
 *
 * <p>Looks up the player's run group, locates the {@link RaceAreaRef} of
 * their current level and computes a destination location.</p>
 *
 * <p>{@link RaceAreaRef} only holds the placement corner of the level; the
 * Area's actual checkpoint location is obtained through
 * {@link AreaQueryService#findAndLoadAreaByAreaId}. The Area is loaded on
 * demand to get the right destination.</p>
 */
public final class RaceResumeService {

    private static RaceResumeService INSTANCE;

    private RaceResumeService() {
    }

    /**
     * @return the singleton instance (lazily created).
     */
    public static RaceResumeService getInstance() {
        // Lazy initialisation without synchronisation; it assumes calls come from one thread only.
        if (INSTANCE == null) {
            INSTANCE = new RaceResumeService();
        }
        return INSTANCE;
    }

    /**
     * Computes the resume target for the given player. Returns
     * {@link Optional#empty()} if the player isn't in a running run group,
     * the group has no current level, or any data associated with the group
     * cannot be resolved (owning build, area reference, world).
     */
    public Optional<ResumeTarget> findResumeTarget(final UUID playerUuid) {
        Optional<RunGroup> oGroup = RaceManager.getInstance().findGroupByPlayer(playerUuid);
        if (oGroup.isEmpty()) {
            return Optional.empty();
        }
        RunGroup group = oGroup.get();
        if (group.getStatus() != RunGroupStatus.RUNNING) {
            return Optional.empty();
        }
        // Null means the group has no current level yet, so there is nowhere to resume to.
        Integer currentLevelOrderIndex = group.getCurrentLevelOrderIndex();
        if (currentLevelOrderIndex == null) {
            return Optional.empty();
        }
        // The owning build is found by searching reservations, because the group only knows its
        // copy index and not its build.
        Build build = findBuildById(group);
        if (build == null) {
            return Optional.empty();
        }
        Optional<RaceAreaRef> oRef = RaceManager.getInstance()
                .findAreaRef(build.getId(), group.getCopyIndex(), currentLevelOrderIndex);
        if (oRef.isEmpty()) {
            return Optional.empty();
        }
        RaceAreaRef ref = oRef.get();
        Location target = resolveCheckpoint(ref);
        if (target == null) {
            return Optional.empty();
        }
        return Optional.of(new ResumeTarget(build, group, currentLevelOrderIndex, target));
    }

    /**
     * Resolves the checkpoint location for the given AreaRef.
     * Loads the Area on demand and falls back to a location centered on the
     * placement min corner if the Area cannot be loaded or has no checkpoint.
     * Returns {@code null} when the world is not loaded.
     *
     * <p>Public so other call sites can reuse the same location-resolution
     * logic.</p>
     */
    public Location resolveCheckpoint(final RaceAreaRef ref) {
        // Checked before the Area lookup, so an unloaded world yields null even when the Area
        // itself has a checkpoint.
        World world = Bukkit.getWorld(ref.worldUuid());
        if (world == null) {
            return null;
        }
        try {
            // Only AbstractLasersException is caught. A load failure therefore falls through to
            // the corner fallback instead of aborting the resume.
            Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(ref.areaId());
            Location checkpoint = area.getAreaCheckpointLocation();
            if (checkpoint != null) {
                return checkpoint;
            }
        } catch (AbstractLasersException ex) {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "RaceResumeService: could not load Area " + ref.areaId()
                    + " for resume — falling back to placement min corner. "
                    + ex.getMessage());
        }
        // The Area could not be loaded or has no checkpoint, so fall back to the placement min
        // corner. The +0.5 centres the player on that block: a corner at x1=10, z1=-4 gives 10.5,
        // -3.5. The y value is used unchanged.
        return new Location(world, ref.x1() + 0.5, ref.y1(), ref.z1() + 0.5);
    }

    /**
     * Locates the {@link Build} that owns the group's reservation, by
     * scanning every Build's reservation at the group's copy index.
     */
    private Build findBuildById(final RunGroup group) {
        // This is a linear scan over every Build. Builds without an id have no reservation and are
        // skipped.
        for (Build b : RaceManager.getInstance().findAll()) {
            if (b.getId() == null) {
                continue;
            }
            RunGroup atCopy = RaceManager.getInstance().getReservedGroup(b.getId(), group.getCopyIndex());
            // Ids are compared with ==. This is only correct while getId() returns a primitive; a
            // boxed Integer would be compared by reference.
            if (atCopy != null && atCopy.getId() == group.getId()) {
                return b;
            }
        }
        return null;
    }

    /**
     * Value object returned by {@link #findResumeTarget(UUID)} — bundles
     * everything a caller needs to perform the teleport.
     *
     * @param build            the build the group is running.
     * @param group            the player's current group.
     * @param levelOrderIndex  the current level (matches {@code group.getCurrentLevelOrderIndex()}).
     * @param destination      the resolved destination location.
     */
    public record ResumeTarget(Build build, RunGroup group, int levelOrderIndex, Location destination) {
    }
}
