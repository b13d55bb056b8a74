package eu.jaltano.area.schematic;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.VictoryArea;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * One area of a schematic: its bounds, checkpoint and victory areas relative to the schematic's
 * origin, its settings and its components.
 */
public class AreaSchematic {

    /**
     * Bounds of the area relative to the origin.
     */
    private double minLocDiffX;
    private double minLocDiffY;
    private double minLocDiffZ;
    private double maxLocDiffX;
    private double maxLocDiffY;
    private double maxLocDiffZ;

    /**
     * Checkpoint relative to the origin. An area without checkpoint keeps the bottom centre of its
     * box here, with checkpointSet false.
     */
    private boolean checkpointSet;
    private double checkpointX;
    private double checkpointY;
    private double checkpointZ;
    private float checkpointYaw;
    private float checkpointPitch;

    /**
     * Rotation, resizing and information permissions of the area.
     */
    private boolean vMirrorsRotationAllowed;
    private boolean hMirrorsRotationAllowed;
    private boolean vConcentratorsRotationAllowed;
    private boolean hConcentratorsRotationAllowed;
    private boolean vLaserSendersRotationAllowed;
    private boolean hLaserSendersRotationAllowed;
    private boolean vLaserReceiversRotationAllowed;
    private boolean hLaserReceiversRotationAllowed;
    private boolean attractionRepulsionSpheresResizingAllowed;
    private boolean componentInfoEnabled;

    /**
     * Victory settings; the targeted activable component is kept as its local index in the
     * schematic, null when none was copied.
     */
    private String victoryDetectionMode;
    private int minimumRange;
    private int maximumRange;
    private Integer targetActivableLocalIndex;
    private boolean targetActivableInverted;
    private int minConditionMetTicks;
    private int minStateHoldTicks;

    /**
     * Victory areas relative to the origin, each as {minX, minY, minZ, maxX, maxY, maxZ}.
     */
    private List<double[]> victoryAreas = new ArrayList<>();

    private List<ComponentSchematic> componentSchematicList = new ArrayList<>();

    /**
     * Used when a schematic file is read.
     */
    private AreaSchematic() {
    }

    /**
     * Describes an area relative to a schematic's origin.
     *
     * @param area                      the area to describe
     * @param origin                    the origin of the schematic
     * @param componentSchematics       the area's components, already described
     * @param targetActivableLocalIndex local index of the activable component the area's victory
     *                                  targets, null if none was copied
     * @return the area's description
     */
    public static AreaSchematic of(Area area, Location origin, List<ComponentSchematic> componentSchematics,
            Integer targetActivableLocalIndex) {
        // All positions below are stored as offsets from origin, so the area follows the origin
        // when pasted. Example: area min x 105 with origin x 100 gives minLocDiffX 5; pasted with
        // origin x 200, the min lands on x 205.
        AreaSchematic schematic = new AreaSchematic();
        Location min = area.getAreaMinLocation();
        Location max = area.getAreaMaxLocation();
        schematic.minLocDiffX = min.getX() - origin.getX();
        schematic.minLocDiffY = min.getY() - origin.getY();
        schematic.minLocDiffZ = min.getZ() - origin.getZ();
        schematic.maxLocDiffX = max.getX() - origin.getX();
        schematic.maxLocDiffY = max.getY() - origin.getY();
        schematic.maxLocDiffZ = max.getZ() - origin.getZ();

        Location checkpoint = area.getAreaCheckpointLocation();
        // Taken before the fallback below fills in the null, so a file still tells an unset
        // checkpoint apart from one that sits at the box's bottom centre.
        schematic.checkpointSet = checkpoint != null;
        if (checkpoint == null) {
            // Bottom centre of the box, with yaw and pitch 0. Example: min (0, 64, 0) and max (10,
            // 70, 4) give (5, 64, 2).
            checkpoint = new Location(min.getWorld(), (min.getX() + max.getX()) / 2, min.getY(), (min.getZ() + max.getZ()) / 2);
        }
        schematic.checkpointX = checkpoint.getX() - origin.getX();
        schematic.checkpointY = checkpoint.getY() - origin.getY();
        schematic.checkpointZ = checkpoint.getZ() - origin.getZ();
        schematic.checkpointYaw = checkpoint.getYaw();
        schematic.checkpointPitch = checkpoint.getPitch();

        schematic.vMirrorsRotationAllowed = area.isVMirrorsRotationAllowed();
        schematic.hMirrorsRotationAllowed = area.isHMirrorsRotationAllowed();
        schematic.vConcentratorsRotationAllowed = area.isVConcentratorsRotationAllowed();
        schematic.hConcentratorsRotationAllowed = area.isHConcentratorsRotationAllowed();
        schematic.vLaserSendersRotationAllowed = area.isVLaserSendersRotationAllowed();
        schematic.hLaserSendersRotationAllowed = area.isHLaserSendersRotationAllowed();
        schematic.vLaserReceiversRotationAllowed = area.isVLaserReceiversRotationAllowed();
        schematic.hLaserReceiversRotationAllowed = area.isHLaserReceiversRotationAllowed();
        schematic.attractionRepulsionSpheresResizingAllowed = area.isAttractionRepulsionSpheresResizingAllowed();
        schematic.componentInfoEnabled = area.isComponentInfoEnabled();

        // Kept as the constant's name; a name that no longer matches a DetectionMode is only
        // noticed in applySettings, which then keeps the area's default.
        schematic.victoryDetectionMode = area.getVictoryDetectionMode().name();
        schematic.minimumRange = area.getMinimumRange();
        schematic.maximumRange = area.getMaximumRange();
        // A local index rather than a component id, because the pasted components get new ids;
        // applySettings maps it back through createdByLocalIndex.
        schematic.targetActivableLocalIndex = targetActivableLocalIndex;
        schematic.targetActivableInverted = area.isTargetActivableInverted();
        schematic.minConditionMetTicks = area.getMinConditionMetTicks();
        schematic.minStateHoldTicks = area.getMinStateHoldTicks();

        // Each array's order must match the indexes read in applySettings: 0 to 2 are the min
        // corner, 3 to 5 the max corner.
        for (VictoryArea victoryArea : area.getVictoryAreas()) {
            schematic.victoryAreas.add(new double[]{
                    victoryArea.getMin().getX() - origin.getX(),
                    victoryArea.getMin().getY() - origin.getY(),
                    victoryArea.getMin().getZ() - origin.getZ(),
                    victoryArea.getMax().getX() - origin.getX(),
                    victoryArea.getMax().getY() - origin.getY(),
                    victoryArea.getMax().getZ() - origin.getZ()});
        }
        // Copied, so later changes to the caller's list do not reach the schematic; the
        // ComponentSchematic entries themselves are shared.
        schematic.componentSchematicList = new ArrayList<>(componentSchematics);
        return schematic;
    }

    public double getMinLocDiffX() {
        return minLocDiffX;
    }

    public double getMinLocDiffY() {
        return minLocDiffY;
    }

    public double getMinLocDiffZ() {
        return minLocDiffZ;
    }

    public double getMaxLocDiffX() {
        return maxLocDiffX;
    }

    public double getMaxLocDiffY() {
        return maxLocDiffY;
    }

    public double getMaxLocDiffZ() {
        return maxLocDiffZ;
    }

    public double getCheckpointX() {
        return checkpointX;
    }

    public double getCheckpointY() {
        return checkpointY;
    }

    public double getCheckpointZ() {
        return checkpointZ;
    }

    public float getCheckpointYaw() {
        return checkpointYaw;
    }

    public float getCheckpointPitch() {
        return checkpointPitch;
    }

    /**
     * @return the components of the area
     */
    public List<ComponentSchematic> getComponentSchematicList() {
        return componentSchematicList;
    }

    /**
     * @return whether the description is whole: a file missing the component list is not
     */
    public boolean isComplete() {
        // A file that omits either list leaves it null. Null entries in victoryAreas pass this
        // check; applySettings skips them.
        return componentSchematicList != null && victoryAreas != null && !componentSchematicList.contains(null);
    }

    /**
     * @param origin where the schematic's origin is placed
     * @return the minimum corner of the area placed there
     */
    public Location getMinLocation(Location origin) {
        // Uses the origin's exact coordinates, not its block coordinates, so a fractional origin
        // shifts the area by the same fraction.
        return new Location(origin.getWorld(), origin.getX() + minLocDiffX, origin.getY() + minLocDiffY, origin.getZ() + minLocDiffZ);
    }

    /**
     * @param origin where the schematic's origin is placed
     * @return the maximum corner of the area placed there
     */
    public Location getMaxLocation(Location origin) {
        return new Location(origin.getWorld(), origin.getX() + maxLocDiffX, origin.getY() + maxLocDiffY, origin.getZ() + maxLocDiffZ);
    }

    /**
     * Gives a pasted area the settings, checkpoint and victory areas of this description. A victory
     * area that cannot be built, or an unknown victory mode, is skipped with a warning.
     *
     * @param area                the pasted area
     * @param origin              where the schematic's origin was placed
     * @param createdByLocalIndex the pasted components by their local index
     */
    public void applySettings(Area area, Location origin, Map<Integer, IComponent> createdByLocalIndex) {
        World world = origin.getWorld();
        area.setVMirrorsRotationAllowed(vMirrorsRotationAllowed);
        area.setHMirrorsRotationAllowed(hMirrorsRotationAllowed);
        area.setVConcentratorsRotationAllowed(vConcentratorsRotationAllowed);
        area.setHConcentratorsRotationAllowed(hConcentratorsRotationAllowed);
        area.setVLaserSendersRotationAllowed(vLaserSendersRotationAllowed);
        area.setHLaserSendersRotationAllowed(hLaserSendersRotationAllowed);
        area.setVLaserReceiversRotationAllowed(vLaserReceiversRotationAllowed);
        area.setHLaserReceiversRotationAllowed(hLaserReceiversRotationAllowed);
        area.setAttractionRepulsionSpheresResizingAllowed(attractionRepulsionSpheresResizingAllowed);
        area.setComponentInfoEnabled(componentInfoEnabled);

        // With no checkpoint set, the area keeps whatever checkpoint it has; the stored
        // bottom-centre fallback is never applied.
        if (checkpointSet) {
            area.setAreaCheckpointLocation(new Location(world, origin.getX() + checkpointX, origin.getY() + checkpointY,
                    origin.getZ() + checkpointZ, checkpointYaw, checkpointPitch));
        }

        // Exact, case-sensitive match on the constant name; a null mode matches nothing and takes
        // the warning branch.
        Arrays.stream(DetectionMode.values())
                .filter(mode -> mode.name().equals(victoryDetectionMode))
                .findFirst()
                .ifPresentOrElse(area::setVictoryDetectionMode, () -> JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(
                        "Pasted area {0}: unknown victory mode {1}, the default is kept", area.getAreaId(), victoryDetectionMode));
        area.setMinimumRange(minimumRange);
        area.setMaximumRange(maximumRange);
        // If the index is null or its component was not pasted, neither the target nor its
        // inversion is changed on the area.
        IComponent target = targetActivableLocalIndex == null ? null : createdByLocalIndex.get(targetActivableLocalIndex);
        if (target != null) {
            area.setTargetActivableComponentId(target.getComponentId());
            area.setTargetActivableInverted(targetActivableInverted);
        }
        area.setMinConditionMetTicks(minConditionMetTicks);
        area.setMinStateHoldTicks(minStateHoldTicks);

        for (double[] box : victoryAreas) {
            // Malformed boxes are skipped without a warning, unlike boxes the VictoryArea
            // constructor rejects.
            if (box == null || box.length != 6) {
                continue;
            }
            // Each box is tried on its own, so one rejected box does not stop the ones after it.
            try {
                area.addVictoryArea(new VictoryArea(area,
                        new Location(world, origin.getX() + box[0], origin.getY() + box[1], origin.getZ() + box[2]),
                        new Location(world, origin.getX() + box[3], origin.getY() + box[4], origin.getZ() + box[5])));
            } catch (AbstractLasersException e) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().warning(
                        "Pasted area {0}: a victory area was skipped ({1})", area.getAreaId(), e.getCode());
            }
        }
    }
}
