/*
 * Turns a build's level schematics into block coordinates without touching the world.
 * computeLayout loads each level's single-area schematic once and sizes every copy slot from the
 * widest level. It lays a spawn strip along X and, per copy, a SAS door and detection box just
 * past it in Z, then stacks that copy's levels further along Z. It gathers each copy's bounding
 * region and a total bounding box into a Layout. The two validators take such a Layout, check its
 * boxes against each other, against registered areas and against recomputed layouts of other
 * generated builds, and return Ok or a Conflict listing every overlap.
 */
package eu.jaltano.multilevelrace.layout;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.schematic.AreaSchematic;
import eu.jaltano.area.schematic.AreasSchematic;
import eu.jaltano.area.schematic.Schematic;
import eu.jaltano.area.schematic.exception.SchematicInvalidException;
import eu.jaltano.area.schematic.exception.SchematicNotExistsException;
import eu.jaltano.area.schematic.manager.AreaSchematicManager;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.BuildLevel;
import eu.jaltano.multilevelrace.BuildState;
import eu.jaltano.multilevelrace.service.BuildService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Computes all 3D positions deterministically from a Build experience.
 * This service makes NO changes to the world.
 */
public final class LayoutService {

    /** Gap between two levels within the same copy (along Z). */
    public static final int LEVEL_GAP_Z = 3;

    /** Empty cells between two copies along X. */
    public static final int COPY_GAP_X = 10;

    /** Depth of the spawn structure (along Z). */
    public static final int SPAWN_DEPTH_Z = 4;

    /** Height of the spawn structure (along Y). */
    public static final int SPAWN_HEIGHT_Y = 4;

    /** SAS width in blocks. */
    public static final int SAS_DETECTION_SIZE = 2;

    /**
     * Lazily created shared instance; the service keeps no other state, so every caller works
     * through this one object.
     */
    private static LayoutService INSTANCE;

    private LayoutService() {}

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LayoutService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LayoutService();
        }
        return INSTANCE;
    }

    /**
     * Computes the layout for a given build at a given origin.
     *
     * @param build  the target build; must have at least one BuildLevel
     * @param origin the origin location
     * @return a fully computed {@link Layout}
     * @throws IllegalArgumentException if the build has no levels or the origin location is invalid
     */
    public Layout computeLayout(Build build, Location origin) {
        // Rejected up front because with no levels the widest-level scan below would leave the
        // slot width at 0 and each copy would hold only its SAS.
        if (build.getLevels().isEmpty()) {
            throw new IllegalArgumentException("Build " + build.getName() + " has no level");
        }
        // A world-less origin is refused because its world UUID is stamped on every footprint and
        // its world is needed to build the entrance locations.
        World world = origin.getWorld();
        if (world == null) {
            throw new IllegalArgumentException("Origin location has no world");
        }
        UUID worldUuid = world.getUID();
        int originX = origin.getBlockX();
        int originY = origin.getBlockY();
        int originZ = origin.getBlockZ();

        // Schematics are loaded once here and indexed by level position, so the per-copy loop
        // reuses them; a missing or invalid schematic surfaces as IllegalArgumentException from
        // loadAreaSchematic.
        List<AreaSchematic> levelSchematics = new ArrayList<>();
        int largestLevelSizeX = 0;
        for (BuildLevel level : build.getLevels()) {
            AreaSchematic schematic = loadAreaSchematic(level.getLevelName());
            levelSchematics.add(schematic);
            // Block width of the level, rounded up and counted inclusively; for example, min -2.0
            // and max 5.5 give ceil(7.5) + 1 = 9.
            int sizeX = (int) Math.ceil(schematic.getMaxLocDiffX() - schematic.getMinLocDiffX()) + 1;
            if (sizeX > largestLevelSizeX) {
                largestLevelSizeX = sizeX;
            }
        }
        final int copyCount = build.getCopiesCount();
        // Each copy gets a slot as wide as the widest level plus COPY_GAP_X; with 3 copies and a
        // widest level of 9, that is 3 * 19 = 57, so the spawn spans originX to originX + 56.
        final int spawnWidth = copyCount * (largestLevelSizeX + COPY_GAP_X);
        Footprint spawnStructure = Footprint.of(worldUuid, originX, originY, originZ,
            originX + spawnWidth - 1, originY + SPAWN_HEIGHT_Y - 1, originZ + SPAWN_DEPTH_Z - 1);
        Location spawnAnchor = origin.clone();
        List<Footprint> sasDoors = new ArrayList<>(copyCount);
        List<Footprint> sasDetectionBoxes = new ArrayList<>(copyCount);
        List<CopyLayout> copies = new ArrayList<>(copyCount);
        // Copy indexes are 1-based, which validateContinueFootprint relies on when it skips copy
        // 1.
        for (int copyIndex = 1; copyIndex <= copyCount; copyIndex++) {
            // Left edge of this copy's slot; in the example above, copy 2 starts at originX + 19
            // and copy 3 at originX + 38.
            int copyOriginX = originX + (copyIndex - 1) * (largestLevelSizeX + COPY_GAP_X);
            int sasZStart = originZ + SPAWN_DEPTH_Z; // just after the spawn structure
            // Door is SAS_DETECTION_SIZE wide, two blocks tall and one block deep, sitting in the
            // first Z layer after the spawn structure.
            Footprint sasDoor = Footprint.of(worldUuid, copyOriginX, originY, sasZStart,
                copyOriginX + SAS_DETECTION_SIZE - 1, originY + 1, sasZStart);
            sasDoors.add(sasDoor);
            // Detection box sits directly behind the door, occupying the next SAS_DETECTION_SIZE
            // layers in Z and the full spawn height.
            Footprint sasDetectionBox = Footprint.of(worldUuid, copyOriginX, originY, sasZStart + 1,
                copyOriginX + SAS_DETECTION_SIZE - 1, originY + SPAWN_HEIGHT_Y - 1, sasZStart + SAS_DETECTION_SIZE);
            sasDetectionBoxes.add(sasDetectionBox);
            // Levels start one block past the SAS far wall, which lies just beyond the detection
            // box, so the first level never overlaps the SAS.
            int currentZ = sasZStart + SAS_DETECTION_SIZE + 2;
            // The copy region starts as the box covering the door and detection box, so it
            // includes the SAS even before any level widens it.
            int copyRegionXMin = copyOriginX;
            int copyRegionXMax = copyOriginX + SAS_DETECTION_SIZE - 1;
            int copyRegionYMin = originY;
            int copyRegionYMax = originY + SPAWN_HEIGHT_Y - 1;
            int copyRegionZMin = sasZStart;
            int copyRegionZMax = sasZStart + SAS_DETECTION_SIZE;
            List<LevelPlacement> levelPlacements = new ArrayList<>();
            for (int li = 0; li < build.getLevels().size(); li++) {
                BuildLevel level = build.getLevels().get(li);
                AreaSchematic schematic = levelSchematics.get(li);
                // Origin offsets are chosen so the schematic's minimum corner lands on the copy's
                // left edge, the spawn floor and currentZ; for a minimum X offset of -2.0,
                // levelOriginX is copyOriginX + 2.
                int levelOriginX = copyOriginX - (int) Math.floor(schematic.getMinLocDiffX());
                int levelOriginY = originY - (int) Math.floor(schematic.getMinLocDiffY());
                int levelOriginZ = currentZ - (int) Math.floor(schematic.getMinLocDiffZ());
                // Minimums are floored and maximums ceiled so fractional schematic bounds round
                // outward; because the origin offsets cancel the floored minimums, x1, y1 and z1
                // equal copyOriginX, originY and currentZ.
                Footprint levelFootprint = Footprint.of(worldUuid,
                    levelOriginX + (int) Math.floor(schematic.getMinLocDiffX()),
                    levelOriginY + (int) Math.floor(schematic.getMinLocDiffY()),
                    levelOriginZ + (int) Math.floor(schematic.getMinLocDiffZ()),
                    levelOriginX + (int) Math.ceil(schematic.getMaxLocDiffX()),
                    levelOriginY + (int) Math.ceil(schematic.getMaxLocDiffY()),
                    levelOriginZ + (int) Math.ceil(schematic.getMaxLocDiffZ()));
                // The entrance keeps the checkpoint's fractional offsets and its yaw and pitch,
                // placed relative to the same level origin as the footprint.
                Location entranceLocation = new Location(world,
                    levelOriginX + schematic.getCheckpointX(),
                    levelOriginY + schematic.getCheckpointY(),
                    levelOriginZ + schematic.getCheckpointZ(),
                    schematic.getCheckpointYaw(),
                    schematic.getCheckpointPitch());
                // The order index equals the level's position in build.getLevels(), so each copy
                // lists its levels in the same order.
                levelPlacements.add(new LevelPlacement(li, level.getLevelName(), levelFootprint, entranceLocation));
                // The copy region grows to cover each placed level, giving the bounding box of the
                // SAS and every level of this copy.
                copyRegionXMin = Math.min(copyRegionXMin, levelFootprint.x1());
                copyRegionXMax = Math.max(copyRegionXMax, levelFootprint.x2());
                copyRegionYMin = Math.min(copyRegionYMin, levelFootprint.y1());
                copyRegionYMax = Math.max(copyRegionYMax, levelFootprint.y2());
                copyRegionZMin = Math.min(copyRegionZMin, levelFootprint.z1());
                copyRegionZMax = Math.max(copyRegionZMax, levelFootprint.z2());
                // The next level starts LEVEL_GAP_Z blocks past this one's far edge; a level
                // ending at z = 20 puts the next one at z = 24, leaving 21 to 23 empty.
                currentZ = levelFootprint.z2() + 1 + LEVEL_GAP_Z;
            }
            Footprint copyRegion = Footprint.of(worldUuid, copyRegionXMin, copyRegionYMin, copyRegionZMin,
                copyRegionXMax, copyRegionYMax, copyRegionZMax);
            // A CopyLayout stores the detection box but not the door; doors are kept only in
            // SpawnLayout.
            copies.add(new CopyLayout(copyIndex, levelPlacements, sasDetectionBox, copyRegion));
        }
        SpawnLayout spawn = new SpawnLayout(spawnStructure, spawnAnchor, sasDoors, sasDetectionBoxes);
        // The total footprint starts from the spawn structure and is widened to the bounding box
        // of it and every copy region.
        int totalX1 = spawnStructure.x1();
        int totalY1 = spawnStructure.y1();
        int totalZ1 = spawnStructure.z1();
        int totalX2 = spawnStructure.x2();
        int totalY2 = spawnStructure.y2();
        int totalZ2 = spawnStructure.z2();
        for (CopyLayout copy : copies) {
            totalX1 = Math.min(totalX1, copy.copyRegion().x1());
            totalY1 = Math.min(totalY1, copy.copyRegion().y1());
            totalZ1 = Math.min(totalZ1, copy.copyRegion().z1());
            totalX2 = Math.max(totalX2, copy.copyRegion().x2());
            totalY2 = Math.max(totalY2, copy.copyRegion().y2());
            totalZ2 = Math.max(totalZ2, copy.copyRegion().z2());
        }
        Footprint totalFootprint = Footprint.of(worldUuid, totalX1, totalY1, totalZ1, totalX2, totalY2, totalZ2);

        return new Layout(build, origin, spawn, copies, totalFootprint);
    }

    /**
     * Validates a computed {@link Layout} against potential conflicts:
     * - Cross-collisions between spawn structure and copies
     * - Overlaps with already existing {@link Area}
     * - Overlaps with the total footprint of other generated Builds
     *
     * @param layout the computed layout to validate
     * @return a {@link FootprintValidationResult}
     */
    public FootprintValidationResult validateFootprint(Layout layout) {
        // Boxes tested here are the spawn structure followed by each copy region.
        List<FootprintConflict> conflicts = new ArrayList<>();
        List<Footprint> toTest = new ArrayList<>();
        toTest.add(layout.spawn().structure());
        for (CopyLayout copy : layout.copies()) {
            toTest.add(copy.copyRegion());
        }
        // Each unordered pair is compared once because j starts after i; every overlap becomes a
        // SELF_OVERLAP entry carrying the shared box.
        for (int i = 0; i < toTest.size(); i++) {
            for (int j = i + 1; j < toTest.size(); j++) {
                Footprint footprintA = toTest.get(i);
                Footprint footprintB = toTest.get(j);
                if (footprintA.intersects(footprintB)) {
                    Footprint overlap = footprintA.intersection(footprintB);
                    conflicts.add(new FootprintConflict(ConflictKind.SELF_OVERLAP, "self", overlap));
                }
            }
        }
        World world = layout.origin().getWorld();
        for (Footprint fp : toTest) {
            Area tempArea;
            // A temporary Area is built only to query AreaManager; if construction throws, the
            // failure is logged and that footprint skips the existing-area check, while the other
            // checks still run.
            try {
                Location loc1 = new Location(world, fp.x1(), fp.y1(), fp.z1());
                Location loc2 = new Location(world, fp.x2(), fp.y2(), fp.z2());
                tempArea = new Area(loc1, loc2);
            } catch (AreaCrossWorldsException | AreaTooSmallException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                    java.util.logging.Level.WARNING,
                    "Unexpected exception while building temp Area for overlap check: {0}",
                    ex.getMessage());
                continue;
            }
            // Each overlapping registered area is reported under its id prefixed with "#", with
            // its bounds rounded outward to whole blocks.
            for (UnloadedArea overlap : AreaManager.getInstance().getAllOverlappingOtherAreas(tempArea)) {
                Footprint overlapFootprint = Footprint.of(
                    overlap.getWorldUUID(),
                    (int) Math.floor(overlap.getMinX()),
                    (int) Math.floor(overlap.getMinY()),
                    (int) Math.floor(overlap.getMinZ()),
                    (int) Math.ceil(overlap.getMaxX()),
                    (int) Math.ceil(overlap.getMaxY()),
                    (int) Math.ceil(overlap.getMaxZ()));
                conflicts.add(new FootprintConflict(
                    ConflictKind.EXISTING_AREA, "#" + overlap.getAreaId(), overlapFootprint));
            }
        }
        // Other builds are compared by recomputing their layouts from their stored origin and
        // current schematics; this build, builds not GENERATED or COMPLETE, and builds lacking an
        // origin or levels are skipped.
        for (Build other : BuildService.getInstance().findAll()) {
            if (other.getId() != null && other.getId().equals(layout.build().getId())) {
                continue; // exclude itself
            }
            if (other.getState() != BuildState.GENERATED && other.getState() != BuildState.COMPLETE) {
                continue; // only compare against actually generated builds
            }
            if (other.getOriginLocation() == null || other.getLevels().isEmpty()) {
                continue;
            }
            Layout otherLayout;
            try {
                // Recomputing can throw IllegalArgumentException, for instance when a schematic no
                // longer loads; that build is logged and left out rather than failing the whole
                // validation.
                otherLayout = computeLayout(other, other.getOriginLocation());
            } catch (IllegalArgumentException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                    java.util.logging.Level.WARNING,
                    "Could not recompute layout for build {0} during overlap check: {1}",
                    other.getName(), ex.getMessage());
                continue;
            }
            // Whole bounding boxes are compared, so empty space inside either build's total
            // footprint can also produce an OTHER_BUILD conflict.
            if (layout.totalFootprint().intersects(otherLayout.totalFootprint())) {
                conflicts.add(new FootprintConflict(
                    ConflictKind.OTHER_BUILD, other.getName(),
                    otherLayout.totalFootprint().intersection(layout.totalFootprint())));
            }
        }
        // The shared Ok instance is returned only when no check found anything; otherwise Conflict
        // carries the total footprint and every entry found.
        if (conflicts.isEmpty()) {
            return FootprintValidationResult.Ok.INSTANCE;
        }
        return new FootprintValidationResult.Conflict(layout.totalFootprint(), conflicts);
    }

    /**
     * Validates a "continue" layout: only copies other than copy 1 are checked,
     * and areas already belonging to this build are ignored.
     *
     * @param layout the layout for a build being continued
     * @return a {@link FootprintValidationResult}
     */
    public FootprintValidationResult validateContinueFootprint(Layout layout) {
        List<FootprintConflict> conflicts = new ArrayList<>();
        List<Footprint> toTest = new ArrayList<>();
        // Only copies other than copy 1 are tested, and the spawn structure is not tested here at
        // all.
        for (CopyLayout copy : layout.copies()) {
            if (copy.copyIndex() == 1) {
                continue; // copy 1 = existing area
            }
            toTest.add(copy.copyRegion());
        }
        // Returning early here also guarantees unionOf below receives a non-empty list.
        if (toTest.isEmpty()) {
            return FootprintValidationResult.Ok.INSTANCE; // only copy 1 exists — nothing new to check
        }
        Build build = layout.build();
        // Area ids that RaceManager has registered for any copy and level of this build, copy 1
        // included, are collected so the build's own areas are not reported; without a build id
        // the set stays empty and nothing is excluded.
        Set<Integer> ownAreaIds = new HashSet<>();
        if (build.getId() != null) {
            eu.jaltano.multilevelrace.manager.RaceManager mgr =
                eu.jaltano.multilevelrace.manager.RaceManager.getInstance();
            for (CopyLayout copy : layout.copies()) {
                for (int li = 0; li < copy.levels().size(); li++) {
                    mgr.findAreaRef(build.getId(), copy.copyIndex(), li)
                        .ifPresent(ref -> ownAreaIds.add(ref.areaId()));
                }
            }
        }
        // Same pairwise check as in validateFootprint, limited to the copies being added.
        for (int i = 0; i < toTest.size(); i++) {
            for (int j = i + 1; j < toTest.size(); j++) {
                Footprint footprintA = toTest.get(i);
                Footprint footprintB = toTest.get(j);
                if (footprintA.intersects(footprintB)) {
                    conflicts.add(new FootprintConflict(
                        ConflictKind.SELF_OVERLAP, "self", footprintA.intersection(footprintB)));
                }
            }
        }
        World world = layout.origin().getWorld();
        for (Footprint fp : toTest) {
            Area tempArea;
            try {
                Location loc1 = new Location(world, fp.x1(), fp.y1(), fp.z1());
                Location loc2 = new Location(world, fp.x2(), fp.y2(), fp.z2());
                tempArea = new Area(loc1, loc2);
            } catch (AreaCrossWorldsException | AreaTooSmallException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                    java.util.logging.Level.WARNING,
                    "Unexpected exception while building temp Area for continue overlap check: {0}",
                    ex.getMessage());
                continue;
            }
            for (UnloadedArea overlap : AreaManager.getInstance().getAllOverlappingOtherAreas(tempArea)) {
                // Registered areas belonging to this build are skipped; every other overlap is
                // reported as in validateFootprint.
                if (ownAreaIds.contains(overlap.getAreaId())) {
                    continue;
                }
                Footprint overlapFootprint = Footprint.of(
                    overlap.getWorldUUID(),
                    (int) Math.floor(overlap.getMinX()),
                    (int) Math.floor(overlap.getMinY()),
                    (int) Math.floor(overlap.getMinZ()),
                    (int) Math.ceil(overlap.getMaxX()),
                    (int) Math.ceil(overlap.getMaxY()),
                    (int) Math.ceil(overlap.getMaxZ()));
                conflicts.add(new FootprintConflict(
                    ConflictKind.EXISTING_AREA, "#" + overlap.getAreaId(), overlapFootprint));
            }
        }
        // The bounding box of only the tested copies stands in for the total footprint, so copy 1
        // and the spawn are not compared against other builds.
        Footprint continueUnion = unionOf(toTest);
        for (Build other : BuildService.getInstance().findAll()) {
            if (other.getId() != null && other.getId().equals(build.getId())) {
                continue;
            }
            if (other.getState() != BuildState.GENERATED && other.getState() != BuildState.COMPLETE) {
                continue;
            }
            if (other.getOriginLocation() == null || other.getLevels().isEmpty()) {
                continue;
            }
            Layout otherLayout;
            try {
                otherLayout = computeLayout(other, other.getOriginLocation());
            } catch (IllegalArgumentException ex) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().log(
                    java.util.logging.Level.WARNING,
                    "Could not recompute layout for build {0} during continue overlap check: {1}",
                    other.getName(), ex.getMessage());
                continue;
            }
            if (continueUnion.intersects(otherLayout.totalFootprint())) {
                conflicts.add(new FootprintConflict(
                    ConflictKind.OTHER_BUILD, other.getName(),
                    continueUnion.intersection(otherLayout.totalFootprint())));
            }
        }
        if (conflicts.isEmpty()) {
            return FootprintValidationResult.Ok.INSTANCE;
        }
        // The reported footprint is that union rather than the layout's total footprint.
        return new FootprintValidationResult.Conflict(continueUnion, conflicts);
    }

    /** Returns the bounding union of a list of footprints (used to simplify inter-build checks). */
    private static Footprint unionOf(List<Footprint> footprints) {
        // Reads the first element directly, so the list must be non-empty; the result takes its
        // world UUID from that first footprint.
        Footprint first = footprints.get(0);
        int x1 = first.x1(), y1 = first.y1(), z1 = first.z1();
        int x2 = first.x2(), y2 = first.y2(), z2 = first.z2();
        for (int i = 1; i < footprints.size(); i++) {
            Footprint fp = footprints.get(i);
            x1 = Math.min(x1, fp.x1());
            y1 = Math.min(y1, fp.y1());
            z1 = Math.min(z1, fp.z1());
            x2 = Math.max(x2, fp.x2());
            y2 = Math.max(y2, fp.y2());
            z2 = Math.max(z2, fp.z2());
        }
        return Footprint.of(first.worldUuid(), x1, y1, z1, x2, y2, z2);
    }

    /**
     * Reads a level schematic file and returns its {@link AreaSchematic}.
     * <p>Also validates that the schematic is exactly a single Area schematic.
     *
     * @param levelName the name of the schematic to read
     * @return the {@link AreaSchematic}
     * @throws IllegalArgumentException if the file cannot be read or is not a valid single Area schematic
     */
    private AreaSchematic loadAreaSchematic(String levelName) {
        Schematic loaded;
        try {
            // Import failures are rethrown as IllegalArgumentException with the original as cause,
            // so computeLayout callers handle a single exception type.
            loaded = AreaSchematicManager.getInstance().importSchematic(levelName);
        } catch (SchematicInvalidException | SchematicNotExistsException ex) {
            throw new IllegalArgumentException("Could not load schematic " + levelName + ": " + ex.getMessage(), ex);
        }
        AreasSchematic areasSchematic = loaded.getAreasSchematic();
        // Rejects a missing area holder, a missing list, or any count other than one; a schematic
        // holding two areas is refused.
        if (areasSchematic == null || areasSchematic.getAreaSchematicList() == null
            || areasSchematic.getAreaSchematicList().size() != 1) {
            throw new IllegalArgumentException("Schematic " + levelName
                + " is not a single-Area schematic and cannot be used as a race level");
        }
        // Returns the one area schematic, whose offsets and checkpoint drive the placement in
        // computeLayout.
        return areasSchematic.getAreaSchematicList().get(0);
    }
}
