package eu.jaltano.component.conditionnalwinnerblock;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.AComponent;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IDetectionStateComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;

import org.bukkit.Location;

/**
 * Redstone winner block: a block that powers the redstone around it while its condition (a count
 * of other components in a range, or the state of one chosen component) is met. The appearing
 * and disappearing winner blocks show or hide a block instead.
 */
public class WinnerBlock extends AComponent implements IDetectionStateComponent, IPlayerModifiableComponent {

    private final DetectionState detectionState;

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
        this(area, location, ComponentType.REDSTONE_WINNER_BLOCK);
        dbCreate();
    }

    /**
     * Loads a winner block of the given type.
     */
    protected WinnerBlock(Area area, int componentId, Location location, ComponentType componentType,
                          int min, int max, DetectionMode detectionMode) {
        super(area, componentId, location, componentType);
        this.detectionState = new DetectionState(detectionMode, min, max);
    }

    /**
     * Builds a new winner block of the given type (laser receivers mode, 1 to 10); the subclass
     * stores it once set up.
     */
    protected WinnerBlock(Area area, Location location, ComponentType componentType) {
        super(area, location, componentType);
        this.detectionState = new DetectionState(DetectionMode.DETECTION_LASER_RECEIVERS, 1, 10);
    }

    // ─── State ──────────────────────────────────────────────────────────

    @Override
    public DetectionState getDetectionState() {
        return detectionState;
    }

    /**
     * Powers the redstone around the block while activated.
     */
    @Override
    public void showOrUpdateComponent() {
        area.setPower(componentLocation, isActivated());
    }

    @Override
    public void activateComponent() {
        detectionState.setNbActivated(0);
    }

    /**
     * The block goes back to its inactive state.
     */
    @Override
    public void deactivateComponent() {
        detectionState.reset();
        showOrUpdateComponent();
    }

    /**
     * Drops the power the block gave before it goes.
     */
    @Override
    public void deleteComponent() {
        detectionState.setActivated(false);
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
}
