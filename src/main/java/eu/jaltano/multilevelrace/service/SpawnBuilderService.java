package eu.jaltano.multilevelrace.service;

import eu.jaltano.multilevelrace.PlacementSubtype;
import eu.jaltano.multilevelrace.layout.CopyLayout;
import eu.jaltano.multilevelrace.layout.Footprint;
import eu.jaltano.multilevelrace.layout.Layout;
import eu.jaltano.multilevelrace.layout.SpawnLayout;
import eu.jaltano.multilevelrace.manager.CopyRuntime;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.mapper.RaceBuildPlacementMapper;
import eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.type.Door;

/**
 * Builds the spawn-area hall floor and the per-copy skeleton (SAS containment
 * + detection box). The placed regions are recorded through
 * {@link RaceBuildPlacementRepository}.
 */
public final class SpawnBuilderService {

    /**
     * Created lazily on the first getInstance call and shared by all callers.
     */
    private static SpawnBuilderService INSTANCE;

    private SpawnBuilderService() {
    }

    public static SpawnBuilderService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpawnBuilderService();
        }
        return INSTANCE;
    }

    /**
     * Lays a horizontal stone-bricks floor under the spawn structure and
     * records its region as {@link PlacementSubtype#SPAWN_STRUCTURE}.
     *
     * @param buildId build id (used for placement-table writes)
     * @param layout  fully-derived layout
     */
    public void buildHallFloor(final int buildId, final Layout layout) {
        final Footprint spawnStructure = layout.spawn().structure();
        final World world = Bukkit.getWorld(spawnStructure.worldUuid());
        // The world check comes before any block change, so a missing world leaves nothing built
        // and writes no placement record.
        if (world == null) {
            throw new IllegalStateException("Build " + buildId + " origin world is not loaded");
        }
        // One block below the spawn structure.
        final int floorY = spawnStructure.y1() - 1;
        // Bounds are inclusive on both ends. For example, a structure spanning x 0..4 lays five
        // columns for each z.
        for (int x = spawnStructure.x1(); x <= spawnStructure.x2(); x++) {
            for (int z = spawnStructure.z1(); z <= spawnStructure.z2(); z++) {
                final Block block = world.getBlockAt(x, floorY, z);
                block.setType(Material.STONE_BRICKS);
            }
        }
        // Recorded as a one-block-thick region at floorY, not as the structure above it.
        final Footprint hallFootprint = Footprint.of(
                spawnStructure.worldUuid(),
                spawnStructure.x1(), floorY, spawnStructure.z1(),
                spawnStructure.x2(), floorY, spawnStructure.z2());
        RaceBuildPlacementRepository.create(
                RaceBuildPlacementMapper.toBlockRegionEntity(
                        buildId, PlacementSubtype.SPAWN_STRUCTURE, null, hallFootprint));
    }

    /**
     * Lays a per-copy SAS structure: a stone-bricks containment around
     * the SAS detection box and an open iron door at the SAS door footprint.
     * Records the skeleton bounding box as
     * {@link PlacementSubtype#SPAWN_STRUCTURE}, plus the door, detection box
     * and copy region, and registers the copy in the build's runtime.
     *
     * @param buildId   build id
     * @param layout    fully-derived layout
     * @param copyIndex 1-based copy index
     */
    public void buildCopySkeleton(final int buildId, final Layout layout, final int copyIndex) {
        final SpawnLayout spawn = layout.spawn();
        // copyIndex is 1-based while the layout lists are 0-based. A value of 0, or one past the
        // list size, throws before anything is placed.
        final CopyLayout copy = layout.copies().get(copyIndex - 1);
        final World world = Bukkit.getWorld(spawn.structure().worldUuid());
        if (world == null) {
            throw new IllegalStateException("Build " + buildId + " origin world is not loaded");
        }
        final Footprint detection = spawn.sasDetectionBoxes().get(copyIndex - 1);
        // Floor, ceiling and side walls each cover only the detection box's own x, y or z range,
        // so the edges and corners just outside it get no blocks. No wall is laid on the z1 side.
        // The only blocks placed there are the door and its lintel at door.z1.
        final Footprint door = spawn.sasDoors().get(copyIndex - 1);

        // Floor under detection box (one block thick, stone bricks).
        for (int x = detection.x1(); x <= detection.x2(); x++) {
            for (int z = detection.z1(); z <= detection.z2(); z++) {
                world.getBlockAt(x, detection.y1() - 1, z).setType(Material.STONE_BRICKS);
            }
        }
        // Ceiling above detection box (one block thick).
        for (int x = detection.x1(); x <= detection.x2(); x++) {
            for (int z = detection.z1(); z <= detection.z2(); z++) {
                world.getBlockAt(x, detection.y2() + 1, z).setType(Material.STONE_BRICKS);
            }
        }
        // West wall outside detection x1
        for (int y = detection.y1(); y <= detection.y2(); y++) {
            for (int z = detection.z1(); z <= detection.z2(); z++) {
                world.getBlockAt(detection.x1() - 1, y, z).setType(Material.STONE_BRICKS);
            }
        }
        // East wall outside detection x2
        for (int y = detection.y1(); y <= detection.y2(); y++) {
            for (int z = detection.z1(); z <= detection.z2(); z++) {
                world.getBlockAt(detection.x2() + 1, y, z).setType(Material.STONE_BRICKS);
            }
        }
        // Far wall outside detection z2 (no door)
        for (int x = detection.x1(); x <= detection.x2(); x++) {
            for (int y = detection.y1(); y <= detection.y2(); y++) {
                world.getBlockAt(x, y, detection.z2() + 1).setType(Material.STONE_BRICKS);
            }
        }

        // Walls above the iron door frame so the door opening has a header:
        // fill the lintel from door top to detection ceiling.
        for (int x = door.x1(); x <= door.x2(); x++) {
            // Places nothing when the door top already reaches the detection ceiling height.
            for (int y = door.y2() + 1; y <= detection.y2(); y++) {
                world.getBlockAt(x, y, door.z1()).setType(Material.STONE_BRICKS);
            }
        }
        // Place the iron door itself, initially open: RaceSasTask closes it behind a group.
        final int doorY = door.y1();
        final BlockFace doorFacing = BlockFace.NORTH;
        final Door.Hinge[] hinges = new Door.Hinge[] { Door.Hinge.LEFT, Door.Hinge.RIGHT };
        // First column hinges left, every further column hinges right
        int columnIndex = 0;
        for (int x = door.x1(); x <= door.x2(); x++) {
            // The index is clamped to the last hinge, so a three-wide door hinges LEFT, RIGHT,
            // RIGHT. Every column faces north.
            final Door.Hinge hinge = hinges[Math.min(columnIndex, hinges.length - 1)];
            placeIronDoor(world, x, doorY, door.z1(), doorFacing, hinge);
            columnIndex++;
        }

        // Record placements: one bbox covering floor + walls + door as a
        // SPAWN_STRUCTURE entry, plus separate SAS_DOOR and SAS_DETECTION_BOX
        // entries for the door and detection footprints.
        final Footprint skeletonBbox = Footprint.of(
                detection.worldUuid(),
                Math.min(door.x1(), detection.x1() - 1),
                detection.y1() - 1,
                door.z1(),
                Math.max(door.x2(), detection.x2() + 1),
                detection.y2() + 1,
                detection.z2() + 1);
        // The box reaches one block past the detection box on every side except the door side,
        // where it starts at the door row. The min and max also take in a door wider than the
        // walls. For example, detection x 10..12 with door x 11 gives x 9..13.
        RaceBuildPlacementRepository.create(
                RaceBuildPlacementMapper.toBlockRegionEntity(
                        buildId, PlacementSubtype.SPAWN_STRUCTURE, null, skeletonBbox));
        // The door, detection box and copy region are keyed by copyIndex. The skeleton record
        // above carries no copy index.
        RaceBuildPlacementRepository.create(
                RaceBuildPlacementMapper.toBlockRegionEntity(
                        buildId, PlacementSubtype.SAS_DOOR, copyIndex, door));
        RaceBuildPlacementRepository.create(
                RaceBuildPlacementMapper.toBlockRegionEntity(
                        buildId, PlacementSubtype.SAS_DETECTION_BOX, copyIndex, detection));
        // COPY_REGION is the copy's player-addressable footprint.
        RaceBuildPlacementRepository.create(
                RaceBuildPlacementMapper.toBlockRegionEntity(
                        buildId, PlacementSubtype.COPY_REGION, copyIndex, copy.copyRegion()));

        // Register the copy in the build's runtime.
        RaceManager.getInstance().getOrCreateRuntime(buildId)
                .putCopy(new CopyRuntime(copyIndex, door, detection, copy.copyRegion()));
    }

    private void placeIronDoor(final World world, final int x, final int y, final int z,
            final BlockFace facing, final Door.Hinge hinge) {
        // Both halves get the same facing, hinge and open state. The top half always goes at y +
        // 1, whatever height the door footprint has.
        final Door bottomData = (Door) Bukkit.createBlockData(Material.IRON_DOOR);
        bottomData.setHalf(Bisected.Half.BOTTOM);
        bottomData.setFacing(facing);
        bottomData.setHinge(hinge);
        bottomData.setOpen(true);
        world.getBlockAt(x, y, z).setBlockData(bottomData);

        final Door topData = (Door) Bukkit.createBlockData(Material.IRON_DOOR);
        topData.setHalf(Bisected.Half.TOP);
        topData.setFacing(facing);
        topData.setHinge(hinge);
        topData.setOpen(true);
        world.getBlockAt(x, y + 1, z).setBlockData(topData);
    }

    @SuppressWarnings("unused")
    private static World requireWorld(final UUID worldUuid) {
        final World w = Bukkit.getWorld(worldUuid);
        if (w == null) {
            throw new IllegalStateException("World " + worldUuid + " is not loaded");
        }
        return w;
    }
}
