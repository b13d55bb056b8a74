/*
 * Merges two stored areas into one: the survivor keeps its id and grows to the bounding box of
 * both, and the absorbed area is deleted. merge first runs a series of guards, each throwing its
 * own exception before anything changes: the ids differ, both areas share a world, the caller
 * confirmed, the gap is within limit, no player is inside, neither is force-activated, neither
 * holds a race build placement, and no third area lies in the union. It then unloads loaded areas,
 * resets progress, moves component and sync rows to the survivor id, rewrites the bounds, deletes
 * the absorbed row, swaps in a fresh survivor in the shared AreaManager registry and fires a
 * deletion event.
 */
package eu.jaltano.area.service.area;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.event.AreaDeletedEvent;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaMergeAreaBusyException;
import eu.jaltano.area.exception.AreaMergeConfirmationRequiredException;
import eu.jaltano.area.exception.AreaMergeDifferentWorldsException;
import eu.jaltano.area.exception.AreaMergeForceActivatedException;
import eu.jaltano.area.exception.AreaMergePlayersPresentException;
import eu.jaltano.area.exception.AreaMergeRaceBuildException;
import eu.jaltano.area.exception.AreaMergeSameAreaException;
import eu.jaltano.area.exception.AreaMergeTooFarException;
import eu.jaltano.area.exception.AreaOverlapException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.WorldUnavailableException;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.mapper.UnloadedAreaMapper;
import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.stats.service.ProgressResetService;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.component.repository.ComponentRepository;
import eu.jaltano.component.sync.repository.ComponentSyncRepository;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class AreaMergeService {

    /**
     * Largest allowed gap in blocks, as measured by computeGap: the biggest per-axis distance
     * between the two boxes, so boxes that touch or overlap have a gap of 0.
     */
    public static final int MAX_MERGE_GAP = 300;

    /**
     * Created on the first getInstance call, with no synchronization around the null check.
     */
    private static AreaMergeService INSTANCE;
    private final AreaManager areaManager = AreaManager.getInstance();

    private AreaMergeService() {
    }

    public static AreaMergeService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaMergeService();
        }
        return INSTANCE;
    }

    // ─── Merge ────────────────────────────────────────────────────────────────


    public void merge(@Nullable Player author, int survivorId, int absorbedId, boolean confirmed) throws AbstractLasersException {
        // Both lookups run before the same-id check, so an unknown id throws NoAreaFoundException
        // even when the two ids are equal.
        UnloadedArea survivor = AreaQueryService.getInstance().findUnloadedAreaByAreaId(survivorId);
        UnloadedArea absorbed = AreaQueryService.getInstance().findUnloadedAreaByAreaId(absorbedId);

        if (survivorId == absorbedId) {
            throw new AreaMergeSameAreaException();
        }

        if (!survivor.getWorldUUID().equals(absorbed.getWorldUUID())) {
            throw new AreaMergeDifferentWorldsException();
        }

        // Confirmation is checked after the same-area and world checks, so an unconfirmed request
        // still reports those errors, but never reaches the gap, player or database checks.
        if (!confirmed) {
            throw new AreaMergeConfirmationRequiredException();
        }

        // Example: survivor X 0..10 and absorbed X 320..330 with Y and Z ranges overlapping give
        // gaps 310, 0, 0, so the gap is 310 and AreaMergeTooFarException(310, 300) is thrown.
        int gap = computeGap(survivor, absorbed);
        if (gap > MAX_MERGE_GAP) {
            throw new AreaMergeTooFarException(gap, MAX_MERGE_GAP);
        }

        if (hasPlayersInside(survivor) || hasPlayersInside(absorbed)) {
            throw new AreaMergePlayersPresentException();
        }

        Set<Integer> forceActiveIds = AreaForceActivateService.getInstance().getForceActiveAreasIds();
        if (forceActiveIds.contains(survivorId) || forceActiveIds.contains(absorbedId)) {
            throw new AreaMergeForceActivatedException();
        }

        if (RaceBuildPlacementRepository.existsByAreaId(survivorId) || RaceBuildPlacementRepository.existsByAreaId(absorbedId)) {
            throw new AreaMergeRaceBuildException();
        }

        // The union is the smallest box holding both areas; X 0..10 and 50..60 become 0..60, so
        // the space between them becomes part of the survivor.
        double minX = Math.min(survivor.getMinX(), absorbed.getMinX());
        double minY = Math.min(survivor.getMinY(), absorbed.getMinY());
        double minZ = Math.min(survivor.getMinZ(), absorbed.getMinZ());
        double maxX = Math.max(survivor.getMaxX(), absorbed.getMaxX());
        double maxY = Math.max(survivor.getMaxY(), absorbed.getMaxY());
        double maxZ = Math.max(survivor.getMaxZ(), absorbed.getMaxZ());

        // The world is needed to build the union corners as Locations; if it is not currently
        // available, WorldUnavailableException stops the merge before any change.
        World world = Bukkit.getWorld(survivor.getWorldUUID());
        if (world == null) {
            throw new WorldUnavailableException(survivor.getWorldUUID().toString());
        }

        Location unionMin = new Location(world, minX, minY, minZ);
        Location unionMax = new Location(world, maxX, maxY, maxZ);

        // Because the union can cover ground between the two areas, any other area inside it would
        // end up overlapped; the first one found is shown to the author when there is one, and the
        // merge is refused.
        Optional<UnloadedArea> thirdArea = findThirdAreaInUnion(unionMin, unionMax, survivorId, absorbedId);
        if (thirdArea.isPresent()) {
            if (author != null) {
                areaManager.show(author, thirdArea.get());
            }
            throw new AreaOverlapException(thirdArea.get());
        }


        // Only loaded areas are passed for unloading; the check after it rereads isLoaded on the
        // same objects and throws AreaMergeAreaBusyException if either stayed loaded, so the
        // writes below never run against a loaded area.
        Set<Integer> loadedToUnload = new HashSet<>();
        if (survivor.isLoaded()) {
            loadedToUnload.add(survivorId);
        }
        if (absorbed.isLoaded()) {
            loadedToUnload.add(absorbedId);
        }
        if (!loadedToUnload.isEmpty()) {
            AreaLifecycleService.getInstance().deactivateAndUnloadAreas(loadedToUnload);
        }
        if (survivor.isLoaded() || absorbed.isLoaded()) {
            throw new AreaMergeAreaBusyException();
        }

        // From here on, the steps change stored data; player progress is reset for both ids before
        // any component or bounds change.
        ProgressResetService.getInstance().resetAllPlayersForArea(survivorId);
        ProgressResetService.getInstance().resetAllPlayersForArea(absorbedId);

        // Components, lock references to the absorbed area and sync entries are re-pointed to the
        // survivor id before the absorbed area's row is removed.
        ComponentRepository.reassignAreaId(absorbedId, survivorId);
        ComponentRepository.reassignCorrespondingLockAreaId(absorbedId, survivorId);
        ComponentSyncRepository.reassignAreaId(absorbedId, survivorId);

        AreaRepository.updateBounds(survivorId, minX, minY, minZ, maxX, maxY, maxZ);
        AreaRepository.removeWithVictoryAreas(absorbedId);

        // The absorbed corners are read before removeArea and fall back to the union corners when
        // absent; they go into the deletion event.
        Location absorbedMin = absorbed.getMinLocation().orElse(unionMin);
        Location absorbedMax = absorbed.getMaxLocation().orElse(unionMax);

        // Both areas leave the registry, because the cached survivor still holds its old bounds;
        // it is replaced by one rebuilt from the database.
        areaManager.removeArea(absorbed);
        areaManager.removeArea(survivor);

        // Reads every area row of the world and keeps the survivor's; if it is missing,
        // IllegalStateException is thrown after the database has already changed.
        UnloadedArea refreshedSurvivor = AreaRepository.findUnloadedAreaEntityViews(world.getName())
                .stream()
                .filter(v -> v.getId() == survivorId)
                .findFirst()
                .map(UnloadedAreaMapper::toUnloadedArea)
                .orElseThrow(() -> new IllegalStateException("Survivor area " + survivorId + " missing from database after merge"));
        areaManager.addUnloadedArea(refreshedSurvivor);

        // author may be null here when the merge was not started by a player.
        Bukkit.getPluginManager().callEvent(new AreaDeletedEvent(author, absorbedId, absorbedMin, absorbedMax));

        // The int casts truncate the union bounds for the log message only.
        JaltaNoPlugin.getInstance().getJaltaNoLogger().info(
                "Merged area {0} into area {1} (union {2},{3},{4} -> {5},{6},{7}).",
                absorbedId, survivorId,
                (int) minX, (int) minY, (int) minZ,
                (int) maxX, (int) maxY, (int) maxZ
        );
    }


    /**
     * Gap between two boxes: the largest of the three per-axis gaps, so a pair that overlaps on
     * two axes is as far apart as its gap on the third.
     */
    private int computeGap(UnloadedArea a, UnloadedArea b) {
        int gapX = axisGap(a.getMinX(), a.getMaxX(), b.getMinX(), b.getMaxX());
        int gapY = axisGap(a.getMinY(), a.getMaxY(), b.getMinY(), b.getMaxY());
        int gapZ = axisGap(a.getMinZ(), a.getMaxZ(), b.getMinZ(), b.getMaxZ());
        return Math.max(gapX, Math.max(gapY, gapZ));
    }

    /**
     * Example: a 0..10 and b 15..20 give aMin-bMax = -20 and bMin-aMax = 5, so 5; overlapping
     * ranges make both terms negative and give 0. The cast drops any fraction, e.g. 5.7 becomes 5.
     */
    private int axisGap(double aMin, double aMax, double bMin, double bMax) {
        return (int) Math.max(0, Math.max(aMin - bMax, bMin - aMax));
    }


    /**
     * Bounds are cast to int and compared inclusively with each player's block coordinates; if the
     * world is not available, no player counts as inside.
     */
    private boolean hasPlayersInside(UnloadedArea area) {
        World world = Bukkit.getWorld(area.getWorldUUID());
        if (world == null) {
            return false;
        }
        int minX = (int) area.getMinX(), minY = (int) area.getMinY(), minZ = (int) area.getMinZ();
        int maxX = (int) area.getMaxX(), maxY = (int) area.getMaxY(), maxZ = (int) area.getMaxZ();
        for (Player p : world.getPlayers()) {
            Location loc = p.getLocation();
            int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
            if (minX <= x && x <= maxX && minY <= y && y <= maxY && minZ <= z && z <= maxZ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an Area from the union corners only to query overlaps; its construction exceptions
     * are rethrown unchecked. The first overlapping area whose id is neither of the two merged ids
     * is returned.
     */
    private Optional<UnloadedArea> findThirdAreaInUnion(
            Location unionMin, Location unionMax, int survivorId, int absorbedId) {
        Area unionBox;
        try {
            unionBox = new Area(unionMin, unionMax);
        } catch (AreaCrossWorldsException | AreaTooSmallException e) {
            // unionMin/unionMax come from valid parent areas — should not happen
            throw new IllegalStateException("Unexpected invalid union box during merge", e);
        }
        return areaManager.getAllOverlappingOtherAreas(unionBox).stream()
                .filter(ua -> !ua.getAreaId().equals(survivorId) && !ua.getAreaId().equals(absorbedId))
                .findFirst();
    }
}
