package eu.jaltano.component.conditionnalwinnerblock;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.AComponent;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;

import org.bukkit.Location;

/**
 * Redstone winner block: a block that powers the redstone around it while its condition (a count
 * of other components in a range, or the state of one chosen component) is met. The appearing
 * and disappearing winner blocks show or hide a block instead.
 */
public class WinnerBlock extends AComponent implements IDetectionComponent, IPlayerModifiableComponent {

    private DetectionMode detectionMode = DetectionMode.DETECTION_LASER_RECEIVERS;
    private int min = 1;
    private int max = 10;
    /** -1 until the first count is received. */
    private int nbActivated = -1;
    private boolean activated = false;
    private int targetActivableComponentId = -1;
    private boolean targetActivableInverted = false;
    private int minStateHoldTicks = 0;
    private int minConditionMetTicks = 0;

    /**
     * Loads a redstone winner block from storage.
     */
    public WinnerBlock(Area area, int componentId, Location location, int min, int max, DetectionMode detectionMode) {
        this(area, componentId, location, ComponentType.REDSTONE_WINNER_BLOCK, min, max, detectionMode);
    }

    /**
     * Creates a redstone winner block (laser receivers mode, 1 to 10) and stores it.
     */
    public WinnerBlock(Area area, Location location) {
        super(area, location, ComponentType.REDSTONE_WINNER_BLOCK);
        dbCreate();
    }

    /**
     * Loads a winner block of the given type.
     */
    protected WinnerBlock(Area area, int componentId, Location location, ComponentType componentType,
                          int min, int max, DetectionMode detectionMode) {
        super(area, componentId, location, componentType);
        this.min = min;
        this.max = max;
        this.detectionMode = detectionMode;
    }

    /**
     * Builds a new winner block of the given type; the subclass stores it once set up.
     */
    protected WinnerBlock(Area area, Location location, ComponentType componentType) {
        super(area, location, componentType);
    }

    // ─── State ──────────────────────────────────────────────────────────

    /**
     * Powers the redstone around the block while activated.
     */
    @Override
    public void showOrUpdateComponent() {
        area.setPower(componentLocation, activated);
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void setActivated(boolean activated) {
        if (this.activated != activated) {
            this.activated = activated;
            showOrUpdateComponent();
        }
    }

    @Override
    public boolean isConditionMet() {
        if (detectionMode == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
            // The count is 1 while the target is in the wanted state, 0 otherwise.
            return nbActivated > 0;
        }
        return min <= nbActivated && nbActivated <= max;
    }

    @Override
    public void setNbActivated(int nbActivated) {
        this.nbActivated = nbActivated;
    }

    @Override
    public void activateComponent() {
        nbActivated = 0;
    }

    /**
     * The block goes back to its inactive state.
     */
    @Override
    public void deactivateComponent() {
        nbActivated = 0;
        activated = false;
        showOrUpdateComponent();
    }

    /**
     * Drops the power the block gave before it goes.
     */
    @Override
    public void deleteComponent() {
        activated = false;
        area.setPower(componentLocation, false);
        super.deleteComponent();
    }

    /**
     * Lasers are handled like on any block of the block's material.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(false);
    }

    // ─── Detection settings ─────────────────────────────────────────────

    @Override
    public int getMax() {
        return max;
    }

    @Override
    public void setMax(int max) {
        this.max = max;
        dbUpdate();
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public void setMin(int min) {
        this.min = min;
        dbUpdate();
    }

    @Override
    public DetectionMode getDetectionMode() {
        return detectionMode;
    }

    /**
     * Modes kept for areas or for laser senders are refused.
     */
    @Override
    public void changeMode(DetectionMode mode) {
        if (mode.isSpecificToAreas() || mode.isSpecificToLaserSender()) {
            throw new UnsupportedOperationException();
        }
        this.detectionMode = mode;
        dbUpdate();
    }

    @Override
    public int getTargetActivableComponentId() {
        return targetActivableComponentId;
    }

    @Override
    public void setTargetActivableComponentId(int targetActivableComponentId) {
        if (this.targetActivableComponentId == targetActivableComponentId) {
            return;
        }
        this.targetActivableComponentId = targetActivableComponentId;
        dbUpdate();
    }

    @Override
    public boolean isTargetActivableInverted() {
        return targetActivableInverted;
    }

    @Override
    public void setTargetActivableInverted(boolean targetActivableInverted) {
        if (this.targetActivableInverted == targetActivableInverted) {
            return;
        }
        this.targetActivableInverted = targetActivableInverted;
        dbUpdate();
    }

    @Override
    public int getMinStateHoldTicks() {
        return minStateHoldTicks;
    }

    @Override
    public void setMinStateHoldTicks(int minStateHoldTicks) {
        int clamped = Math.max(0, Math.min(MAX_DURATION_TICKS, minStateHoldTicks));
        if (clamped == this.minStateHoldTicks) {
            return;
        }
        this.minStateHoldTicks = clamped;
        dbUpdate();
    }

    @Override
    public int getMinConditionMetTicks() {
        return minConditionMetTicks;
    }

    @Override
    public void setMinConditionMetTicks(int minConditionMetTicks) {
        int clamped = Math.max(0, Math.min(MAX_DURATION_TICKS, minConditionMetTicks));
        if (clamped == this.minConditionMetTicks) {
            return;
        }
        this.minConditionMetTicks = clamped;
        dbUpdate();
    }
}
