/*
 * Ceiling-mounted component that decides whether cubes may be dispensed and owns the buttons
 * linked to it. Its enabled state comes from its detection mode. In permanent mode it is always
 * active. In redstone mode it follows the powered flag. Other modes compare an activation count
 * against an inclusive min..max range. Most setters refresh the armor-stand model and persist the
 * change with dbUpdate. Deleting it destroys its live cube and removes its buttons before the base
 * deletion.
 */
package eu.jaltano.component.cubedistributor;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubedistributor.service.CubeService;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.bukkit.Location;

public final class CubeDistributor extends AArmorStandComponent implements IDetectionComponent, IPlayerModifiableComponent {

    /**
     * Both constructors pass this fixed rotation, with 180 degrees as the first Rotation angle.
     */
    private static final Rotation CEILING_ROTATION = new Rotation(Math.toRadians(180), 0);
    /**
     * Lowers the displayed model by 0.10 blocks after the head offsets are applied.
     */
    private static final double VERTICAL_VISUAL_OFFSET = -0.10D;
    private final ComponentArmorStand cubeDistributorAs = new ComponentArmorStand(this, "cube_distributor");

    private DetectionMode detectionMode = DetectionMode.PERMANENTLY_ENABLED;
    /**
     * min and max form an inclusive range that isConditionMet checks outside the redstone and
     * permanent modes.
     */
    private int min = 1;
    private int max = 10;
    /**
     * Starts at -1, which is below the default min of 1, so the count condition fails until
     * activateComponent or deactivateComponent resets it to 0 and setNbActivated supplies a count.
     */
    private int nbActivated = -1;
    private boolean powered = false;

    private int targetActivableComponentId = -1;
    private boolean targetActivableInverted = false;
    /**
     * Both tick settings are clamped by their setters to the range 0..999.
     */
    private int minStateHoldTicks = 0;
    private int minConditionMetTicks = 0;

    private boolean activated = false;
    private CubeType cubeType = CubeType.STANDARD;
    private LasersColor cubeColor = LasersColor.WHITE;

    public CubeDistributor(Area area, int componentId, Location location, ComponentFace face,
                           DetectionMode detectionMode, int min, int max, CubeType cubeType, LasersColor cubeColor) {
        // Builds a distributor from stored values without calling dbCreate. The other constructor
        // creates a new record with default settings.
        super(area, componentId, location, ComponentType.CUBE_DISTRIBUTOR, face, CEILING_ROTATION);
        this.detectionMode = detectionMode;
        this.min = min;
        this.max = max;
        this.cubeType = cubeType;
        this.cubeColor = cubeColor;
    }

    public CubeDistributor(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.CUBE_DISTRIBUTOR, face, CEILING_ROTATION);
        dbCreate();
    }

    public CubeType getCubeType() {
        return cubeType;
    }

    public void setCubeType(CubeType cubeType) {
        this.cubeType = cubeType;
        showOrUpdateComponent();
        dbUpdate();
    }

    public LasersColor getCubeColor() {
        return cubeColor;
    }

    /**
     * Persists the colour but does not refresh the display, since the helmet item does not depend
     * on it.
     */
    public void setCubeColor(LasersColor cubeColor) {
        this.cubeColor = cubeColor;
        dbUpdate();
    }

    public boolean isPowered() {
        return powered;
    }

    /**
     * Refreshes the model only when the value actually changes.
     */
    public void setPowered(boolean powered) {
        if (powered != this.powered) {
            this.powered = powered;
            showOrUpdateComponent();
        }
    }

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        showOrUpdateComponent();
        dbUpdate();
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public void setMin(int min) {
        this.min = min;
        showOrUpdateComponent();
        dbUpdate();
    }

    /**
     * Returns true in PERMANENTLY_ENABLED mode whatever the activated flag is. That also makes
     * getHelmetItem always show the active model in that mode.
     */
    @Override
    public boolean isActivated() {
        return activated || detectionMode == DetectionMode.PERMANENTLY_ENABLED;
    }

    /**
     * The local variable shadows the field, and the redstone case reads the field through this. In
     * count modes, with min 1 and max 10, a count of 0 or 11 gives false and 3 gives true. The
     * initial -1 gives false.
     */
    @Override
    public boolean isConditionMet() {
        boolean powered;
        switch (detectionMode) {
            case DETECTION_REDSTONE -> powered = this.powered;
            case PERMANENTLY_ENABLED -> powered = true;
            default -> powered = min <= nbActivated && nbActivated <= max;
        }
        return powered;
    }

    @Override
    public void setActivated(boolean activated) {
        // Redraws only on a real change, because the helmet item depends on isActivated.
        if (this.activated != activated) {
            this.activated = activated;
            showOrUpdateComponent();
        }
    }

    @Override
    public void setNbActivated(int nbActivated) {
        // Counts are ignored in PERMANENTLY_ENABLED mode, so the stored value keeps its last
        // count.
        if (nbActivated != this.nbActivated && detectionMode != DetectionMode.PERMANENTLY_ENABLED) {
            this.nbActivated = nbActivated;
            showOrUpdateComponent();
        }
    }

    @Override
    public DetectionMode getDetectionMode() {
        return detectionMode;
    }

    @Override
    public void changeMode(DetectionMode mode) {
        // Modes flagged as specific to areas are rejected with UnsupportedOperationException
        // before any state changes.
        if (mode.isSpecificToAreas()) {
            throw new UnsupportedOperationException();
        }
        detectionMode = mode;
        dbUpdate();
        showOrUpdateComponent();
    }

    @Override
    public int getTargetActivableComponentId() {
        return targetActivableComponentId;
    }

    @Override
    public void setTargetActivableComponentId(int id) {
        targetActivableComponentId = id;
        dbUpdate();
    }

    @Override
    public boolean isTargetActivableInverted() {
        return targetActivableInverted;
    }

    @Override
    public void setTargetActivableInverted(boolean inverted) {
        targetActivableInverted = inverted;
        dbUpdate();
    }

    @Override
    public int getMinStateHoldTicks() {
        return minStateHoldTicks;
    }

    @Override
    public void setMinStateHoldTicks(int ticks) {
        // For example, 1500 becomes 999 and -5 becomes 0.
        minStateHoldTicks = Math.max(0, Math.min(999, ticks));
        showOrUpdateComponent();
        dbUpdate();
    }

    @Override
    public int getMinConditionMetTicks() {
        return minConditionMetTicks;
    }

    @Override
    public void setMinConditionMetTicks(int ticks) {
        minConditionMetTicks = Math.max(0, Math.min(999, ticks));
        showOrUpdateComponent();
        dbUpdate();
    }

    /**
     * Both activation and deactivation reset the count to 0, so a count condition with min above 0
     * is unmet until a new count arrives.
     */
    @Override
    public void activateComponent() {
        nbActivated = 0;
    }

    @Override
    public void deactivateComponent() {
        nbActivated = 0;
    }

    /**
     * Scans every component in the area on each call and returns a new list of buttons whose
     * distributorId matches this component's id.
     */
    public ArrayList<CubeCreationButton> getButtons() {
        return getArea().getComponents().stream()
                .filter(CubeCreationButton.class::isInstance)
                .map(CubeCreationButton.class::cast)
                .filter(button -> button.getDistributorId() == getComponentId())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * The live cube is destroyed first, then each linked button is removed from the area, then
     * base deletion runs. Buttons therefore do not outlive their distributor.
     */
    @Override
    public void deleteComponent() {
        CubeManager.getInstance().getCubeFromDistributor(this).ifPresent(cube ->
                CubeService.getInstance().destroyCube(cube, CubeDestroyReason.DISTRIBUTOR_DELETED));
        getButtons().forEach(button -> getArea().removeComponent(button));
        super.deleteComponent();
    }

    @Override
    public void showOrUpdateComponent() {
        final Location baseLocation = getArmorStandLocationWithOffsets(
                getDefaultArmorStandBaseLocation(componentLocation, componentFace),
                ArmorStandItemOffset.HEAD, rotationCurrent);
        baseLocation.add(0, VERTICAL_VISUAL_OFFSET, 0);
        updateComponentArmorStand(cubeDistributorAs, baseLocation, rotationCurrent, getHelmetItem(), false, false, null);
    }

    @Override
    public void removeArmorStandDisplay() {
        super.removeArmorStandDisplay();
    }

    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }

    /**
     * Chooses the model from isActivated.
     */
    private Item getHelmetItem() {
        if (isActivated()) {
            return Item.CUBE_DISTRIBUTOR_ACTIVE;
        }
        return Item.CUBE_DISTRIBUTOR;
    }

}
