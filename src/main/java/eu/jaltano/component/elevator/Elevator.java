package eu.jaltano.component.elevator;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.AComponent;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IDetectionStateComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.elevator.exception.ElevatorNotAtGroundFloorException;
import eu.jaltano.laser.LaserParticle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

/**
 * Elevator: a cage of blocks (a box given by its lowest corner and a vector to its highest one)
 * that moves between floors, each floor being the position of the cage's lowest corner. The
 * cage's blocks are kept as a snapshot and built again at the floor it moves to, and the living
 * entities in it move with it. Call buttons bring it to their floor while its condition is met.
 * The ground floor (the lowest) is where the cage rests between runs.
 */
public final class Elevator extends AComponent implements IDetectionStateComponent, IPlayerModifiableComponent {

    /** Separates the block data of the snapshot, written lowest x, then y, then z first. */
    private static final String SNAPSHOT_SEPARATOR = "\n";

    /** Lowest corner of the cage at each floor, lowest floor first. */
    private final LinkedList<Location> floorsCageMin = new LinkedList<>();
    private final Vector cageVectorFromMinToMax;
    /** The cage's blocks, in the snapshot order. */
    private List<BlockData> cageBlocks;
    private int currentFloorIndex;

    private final DetectionState detectionState;

    /**
     * Loads an elevator. Without floors the cage's position is the only floor; without snapshot
     * the cage's blocks are read where the cage stands.
     *
     * @param floorsCageMin          lowest corner of the cage at each floor, or null
     * @param cageMin                lowest corner of the cage where it stands
     * @param cageVectorFromMinToMax vector from the lowest to the highest corner of the cage
     * @param cageSnapshot           the cage's blocks as {@link #getCageSnapshot()} writes them, or null
     */
    public Elevator(Area area, int componentId, List<Location> floorsCageMin, Location cageMin,
                    Vector cageVectorFromMinToMax, int min, int max, DetectionMode detectionMode, byte[] cageSnapshot) {
        // The component's location is the cage's lowest corner where it stands, not the ground
        // floor.
        super(area, componentId, cageMin, ComponentType.ELEVATOR);
        // Cloned so that later changes to the caller's vector do not resize the cage.
        this.cageVectorFromMinToMax = cageVectorFromMinToMax.clone();
        this.detectionState = new DetectionState(detectionMode, min, max);
        if (floorsCageMin != null) {
            floorsCageMin.forEach(floor -> this.floorsCageMin.add(floor.clone()));
        }
        // The floor list is never empty: getFirst and get(currentFloorIndex) rely on it.
        if (this.floorsCageMin.isEmpty()) {
            this.floorsCageMin.add(cageMin.clone());
        }
        // Sorting by height makes index 0 the ground floor. The sort is stable, so floors at the
        // same height keep their stored order.
        this.floorsCageMin.sort(Comparator.comparingInt(Location::getBlockY));
        // If cageMin is not exactly at a floor, the floor whose span holds it (or the nearest one)
        // is taken.
        this.currentFloorIndex = findFloorIndex(cageMin.getBlockY());
        // A decoded snapshot can have more or fewer entries than the cage has blocks. buildCage
        // places only the entries it has.
        this.cageBlocks = cageSnapshot == null ? readCage(cageMin) : decodeSnapshot(cageSnapshot);
    }

    /**
     * Creates an elevator whose cage is the box between two corners, standing at its only floor
     * (the ground floor), in laser receivers mode with any count, and stores it.
     */
    public Elevator(Area area, Location firstCorner, Location secondCorner) {
        super(area, lowestCorner(firstCorner, secondCorner), ComponentType.ELEVATOR);
        // A range of 0 to Integer.MAX_VALUE means any count meets the condition.
        this.detectionState = new DetectionState(DetectionMode.DETECTION_LASER_RECEIVERS, 0, Integer.MAX_VALUE);
        Location cageMin = componentLocation;
        // Each component is non-negative. Corners (2,64,5) and (0,66,1) give (2,2,4), a 3 by 3 by
        // 5 box of 45 blocks.
        this.cageVectorFromMinToMax = new Vector(
                Math.abs(firstCorner.getBlockX() - secondCorner.getBlockX()),
                Math.abs(firstCorner.getBlockY() - secondCorner.getBlockY()),
                Math.abs(firstCorner.getBlockZ() - secondCorner.getBlockZ()));
        this.floorsCageMin.add(cageMin.clone());
        this.currentFloorIndex = 0;
        this.cageBlocks = readCage(cageMin);
        dbCreate();
    }

    /**
     * Takes the smallest coordinate on each axis, and the world of the first corner.
     */
    private static Location lowestCorner(Location first, Location second) {
        return new Location(first.getWorld(),
                Math.min(first.getBlockX(), second.getBlockX()),
                Math.min(first.getBlockY(), second.getBlockY()),
                Math.min(first.getBlockZ(), second.getBlockZ()));
    }

    // ─── Cage and floors ────────────────────────────────────────────────

    /**
     * @return the lowest corner of the cage where it stands now
     */
    public Location getCageMin() {
        // Cloned so that callers cannot move a floor.
        return floorsCageMin.get(currentFloorIndex).clone();
    }

    /**
     * @return the vector from the lowest to the highest corner of the cage
     */
    public Vector getCageVectorFromMinToMax() {
        return cageVectorFromMinToMax.clone();
    }

    /**
     * @return the lowest corner of the cage at each floor, lowest floor first (read-only)
     */
    public List<Location> getFloorsCageMin() {
        // This is a live view: it shows floors added later, but it cannot change them.
        return Collections.unmodifiableList(floorsCageMin);
    }

    /**
     * @return the lowest corner of the cage at the ground floor
     */
    public Location getGroundFloorMin() {
        return floorsCageMin.getFirst().clone();
    }

    /**
     * @return the cage's block data, written lowest x, then y, then z first, one per line
     */
    public byte[] getCageSnapshot() {
        // There is one entry per block, (x+1)(y+1)(z+1) in all, in the forEachCageBlock order that
        // decodeSnapshot expects.
        return cageBlocks.stream()
                .map(BlockData::getAsString)
                .collect(Collectors.joining(SNAPSHOT_SEPARATOR))
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @return the index of the lowest floor
     */
    public int getGroundFloorIndex() {
        return 0;
    }

    /**
     * @return the index of the highest floor
     */
    public int getTopFloorIndex() {
        return floorsCageMin.size() - 1;
    }

    /**
     * @return the floor under the cage's one, or the ground floor
     */
    public int getPrevFloorIndex() {
        // Clamped at the ground floor, so at floor 0 this gives 0.
        return Math.max(0, currentFloorIndex - 1);
    }

    /**
     * @return the floor over the cage's one, or the top floor
     */
    public int getNextFloorIndex() {
        return Math.min(getTopFloorIndex(), currentFloorIndex + 1);
    }

    /**
     * Adds a floor where the player stands: the cage's floor will be the block under their feet.
     * Floors are added while the cage is at the ground floor, where its blocks were read.
     *
     * @param playerLocation where the player stands
     * @return false if there is already a floor at that height
     * @throws ElevatorNotAtGroundFloorException if the cage is not at the ground floor
     */
    public boolean createFloor(Location playerLocation) throws ElevatorNotAtGroundFloorException {
        // Floors may only be added while the cage is at the ground floor.
        if (currentFloorIndex != 0) {
            throw new ElevatorNotAtGroundFloorException();
        }
        // A player standing at y 70 gives a floor at y 69.
        int floorY = playerLocation.getBlockY() - 1;
        // Two floors never share a height.
        if (findExactFloorIndex(floorY) != -1) {
            return false;
        }
        // Every floor shares the ground floor's x and z; only the height differs.
        Location ground = floorsCageMin.getFirst();
        floorsCageMin.add(new Location(ground.getWorld(), ground.getBlockX(), floorY, ground.getBlockZ()));
        floorsCageMin.sort(Comparator.comparingInt(Location::getBlockY));
        // A floor lower than the ground floor becomes the new ground floor; the cage stays where
        // it is.
        currentFloorIndex = findExactFloorIndex(ground.getBlockY());
        dbUpdate();
        return true;
    }

    /**
     * Moves the cage (and the living entities in it) to a floor.
     *
     * @param floorIndex the floor, 0 being the ground floor
     * @return false if there is no such floor or the cage is already there
     */
    public boolean goToFloor(int floorIndex) {
        // An index out of range, or the current floor, is refused before anything moves.
        if (floorIndex < 0 || floorIndex >= floorsCageMin.size() || floorIndex == currentFloorIndex) {
            return false;
        }
        moveCage(floorIndex);
        return true;
    }

    /**
     * A call button was pushed: the cage comes to the button's floor, unless the elevator is off
     * (when a player edits the puzzle it always comes).
     *
     * @param callButton      the button pushed
     * @param isEditingPuzzle true if an editor pushed it
     * @return true if the cage is at the button's floor
     */
    public boolean onCallButtonPushed(ElevatorCallButton callButton, boolean isEditingPuzzle) {
        // Editors move the cage even while the condition is not met.
        if (!isEditingPuzzle && !isActivated()) {
            return false;
        }
        // The button's floor is the one whose cage span holds the button, else the nearest.
        int floorIndex = findFloorIndex(callButton.getComponentLocation().getBlockY());
        goToFloor(floorIndex);
        // This is true even when goToFloor refused because the cage was already there.
        return currentFloorIndex == floorIndex;
    }

    /**
     * @return the floor whose cage holds the height, else the floor whose cage floor is nearest
     */
    private int findFloorIndex(int blockY) {
        // Ties keep the lower floor, since only a strictly smaller distance replaces it. For
        // example, floors at 64 and 80 with a cage height of 3: y 66 gives floor 0 (span 64 to
        // 67), and y 74 gives floor 1 (distance 6 against 10).
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < floorsCageMin.size(); i++) {
            int floorY = floorsCageMin.get(i).getBlockY();
            if (blockY >= floorY && blockY <= floorY + cageVectorFromMinToMax.getBlockY()) {
                return i;
            }
            // The distance is measured to the cage's floor, not to its top.
            int distance = Math.abs(blockY - floorY);
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    private int findExactFloorIndex(int blockY) {
        for (int i = 0; i < floorsCageMin.size(); i++) {
            if (floorsCageMin.get(i).getBlockY() == blockY) {
                return i;
            }
        }
        return -1;
    }

    private void moveCage(int toFloorIndex) {
        Location from = floorsCageMin.get(currentFloorIndex);
        Location to = floorsCageMin.get(toFloorIndex);
        Vector shift = to.toVector().subtract(from.toVector());
        List<Entity> passengers = new ArrayList<>();
        World world = from.getWorld();
        // The box includes one block above the cage's top. A vector of (2,2,4) gives half sizes
        // (1.5,2,2.5), centred at the corner plus those.
        Location boxCenter = from.clone().add(getCageHalfSize());
        Vector halfSize = getCageHalfSize();
        // Passengers are gathered before the blocks are cleared, while they still stand in the
        // cage.
        for (Entity entity : world.getNearbyEntities(boxCenter, halfSize.getX(), halfSize.getY(), halfSize.getZ())) {
            // Armor stands are left in place even though they are living entities.
            if (entity instanceof LivingEntity && !(entity instanceof ArmorStand)) {
                passengers.add(entity);
            }
        }
        BlockData air = Material.AIR.createBlockData();
        // The old cage is cleared before the new one is built, so blocks shared by both positions
        // end up as cage. The false flag skips physics updates.
        forEachCageBlock(from, (block, index) -> block.setBlockData(air, false));
        currentFloorIndex = toFloorIndex;
        // The floor index changes before building; a later showOrUpdateComponent builds at the
        // same place.
        buildCage(to);
        // Entities are teleported after the build, by the same shift, so they keep their place on
        // the new blocks.
        passengers.forEach(entity -> entity.teleport(entity.getLocation().add(shift)));
    }

    /**
     * @return half the size of the cage's box, with the space above its top blocks where entities
     * stand (one block more)
     */
    private Vector getCageHalfSize() {
        return new Vector(cageVectorFromMinToMax.getBlockX() + 1,
                cageVectorFromMinToMax.getBlockY() + 2,
                cageVectorFromMinToMax.getBlockZ() + 1).multiply(0.5);
    }

    private void buildCage(Location cageMin) {
        forEachCageBlock(cageMin, (block, index) -> {
            // Blocks beyond a short snapshot are left as they are.
            if (index < cageBlocks.size()) {
                block.setBlockData(cageBlocks.get(index), false);
            }
        });
    }

    private List<BlockData> readCage(Location cageMin) {
        List<BlockData> blocks = new ArrayList<>();
        forEachCageBlock(cageMin, (block, index) -> blocks.add(block.getBlockData().clone()));
        return blocks;
    }

    private interface CageBlockAction {
        void apply(Block block, int index);
    }

    /**
     * Visits the blocks of the cage at a floor, lowest x, then y, then z first.
     */
    private void forEachCageBlock(Location cageMin, CageBlockAction action) {
        World world = cageMin.getWorld();
        int index = 0;
        // The index grows fastest along z. Block (x,y,z) has index x*(Y+1)*(Z+1) + y*(Z+1) + z,
        // where X, Y and Z are the vector's components.
        for (int x = 0; x <= cageVectorFromMinToMax.getBlockX(); x++) {
            for (int y = 0; y <= cageVectorFromMinToMax.getBlockY(); y++) {
                for (int z = 0; z <= cageVectorFromMinToMax.getBlockZ(); z++) {
                    action.apply(new Location(world, cageMin.getBlockX() + x, cageMin.getBlockY() + y,
                            cageMin.getBlockZ() + z).getBlock(), index++);
                }
            }
        }
    }

    /**
     * Reads a snapshot; an entry the server cannot read becomes air.
     */
    private static List<BlockData> decodeSnapshot(byte[] cageSnapshot) {
        List<BlockData> blocks = new ArrayList<>();
        // String.split drops trailing empty entries.
        for (String entry : new String(cageSnapshot, StandardCharsets.UTF_8).split(SNAPSHOT_SEPARATOR)) {
            try {
                blocks.add(Bukkit.createBlockData(entry));
            } catch (IllegalArgumentException ex) {
                blocks.add(Material.AIR.createBlockData());
            }
        }
        return blocks;
    }

    // ─── Component ──────────────────────────────────────────────────────

    /**
     * Builds the cage where it stands.
     */
    @Override
    public void showOrUpdateComponent() {
        buildCage(getCageMin());
    }

    @Override
    public void activateComponent() {
        detectionState.setNbActivated(0);
    }

    /**
     * The cage goes back to the ground floor.
     */
    @Override
    public void deactivateComponent() {
        detectionState.reset();
        // The cage returns to the ground floor, the only place where new floors can be added.
        if (currentFloorIndex != 0) {
            moveCage(0);
        }
    }

    /**
     * The cage goes back to the ground floor, and the elevator's call buttons go with it.
     */
    @Override
    public void deleteComponent() {
        if (currentFloorIndex != 0) {
            // Returning the cage first leaves its blocks at the ground floor.
            moveCage(0);
        }
        area.getComponents().stream()
                .filter(ElevatorCallButton.class::isInstance)
                .map(ElevatorCallButton.class::cast)
                .filter(button -> button.getElevatorId() == componentId)
                .toList()
                .forEach(area::removeComponent);
        super.deleteComponent();
    }

    /**
     * The cage's blocks meet lasers as any other block.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(false);
    }

    // ─── Detection ──────────────────────────────────────────────────────

    @Override
    public DetectionState getDetectionState() {
        return detectionState;
    }

    /**
     * Sets the state only, without redrawing the cage: it moves when a call button is pushed.
     */
    @Override
    public void setActivated(boolean activated) {
        // The cage is not redrawn here; it only moves when a call button is pushed.
        detectionState.setActivated(activated);
    }
}
