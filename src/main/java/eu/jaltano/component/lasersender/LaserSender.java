package eu.jaltano.component.lasersender;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.Direction;
import eu.jaltano.component.IColorStateComponent;
import eu.jaltano.component.IDetectionStateComponent;
import eu.jaltano.component.ILightComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;

import java.util.Collections;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Laser sender: while activated it emits, every tick, one laser particle of its current colour
 * along the direction its head faces. Its activation follows its detection mode (always on,
 * redstone, or a count of other components in a range).
 */
public final class LaserSender extends AArmorStandComponent implements IDetectionStateComponent, IColorStateComponent,
        ILightComponent, IRotatableComponent, IPlayerModifiableComponent {

    /** Colour of a sender created or loaded without one. */
    private static final LasersColor DEFAULT_COLOR = LasersColor.RED;

    private final ComponentArmorStand senderAs = new ComponentArmorStand(this, "laser_sender");

    /** The current colour is shown and emitted; players may change it for the run. */
    private final ColorState colorState;
    private int lightLevel;

    private final DetectionState detectionState;
    private boolean powered = false;

    /**
     * Loads a sender from storage.
     */
    public LaserSender(Area area, int componentId, Location location, ComponentFace face, Rotation rotation,
                       LasersColor color, DetectionMode detectionMode, int min, int max, int lightLevel) {
        super(area, componentId, location, ComponentType.LASER_SENDER, face, rotation);
        // A null colour means red here; unlike a receiver, a sender has no any-colour option.
        this.colorState = new ColorState(color == null ? DEFAULT_COLOR : color);
        this.detectionState = new DetectionState(detectionMode, min, max);
        this.lightLevel = lightLevel;
    }

    /**
     * Creates a new sender on a block face and stores it: red, always on, with the configured
     * default light level.
     */
    public LaserSender(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.LASER_SENDER, face, face.getDefaultRotation(ComponentType.LASER_SENDER));
        this.colorState = new ColorState(DEFAULT_COLOR);
        // The range 1..10 matters only once the mode is switched to a counting one.
        this.detectionState = new DetectionState(DetectionMode.PERMANENTLY_ENABLED, 1, 10);
        // Read from the plugin config each time a sender is created.
        this.lightLevel = JaltaNoPlugin.getInstance().getConfig().getInt("laser_default_light_level");
        dbCreate();
    }

    /**
     * Sets the redstone state read in {@link DetectionMode#DETECTION_REDSTONE} mode.
     *
     * @param powered true if the sender's block is powered
     */
    public void setPowered(boolean powered) {
        // Redrawn only on a real change in the redstone state.
        if (powered != this.powered) {
            this.powered = powered;
            showOrUpdateComponent();
        }
    }

    // ─── Laser ──────────────────────────────────────────────────────────

    /**
     * One particle per tick while activated, carrying this sender's id as its only origin.
     */
    @Override
    public Set<LaserParticle> produceLaser() {
        LasersColor colorCurrent = getColorCurrent();
        // An activated sender with a null or black current colour emits nothing.
        if (!isActivated() || colorCurrent == null || colorCurrent == LasersColor.BLACK) {
            return Collections.emptySet();
        }
        // The current rotation is used, so a turn made by a player during the run moves the beam.
        Vector direction = rotationCurrent.toEyeDirection();
        // It starts at the centre of the block, so its first move enters the next block.
        return Set.of(new LaserParticle(this, getASHeadCenterLocation(), new Direction(direction), colorCurrent, area, lightLevel,
                Set.of(componentId)));
    }

    /**
     * A sender stops every laser that reaches it.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }

    // ─── Display ────────────────────────────────────────────────────────

    @Override
    public void showOrUpdateComponent() {
        showHeadItem(senderAs, getHelmetItem(), false);
    }

    private Item getHelmetItem() {
        // This exhaustive enum switch will not compile if a colour is added without an item. A
        // null current colour makes it throw NullPointerException.
        return switch (getColorCurrent()) {
            case RED -> Item.LASER_SENDER_RED_ALWAYS_ON;
            case GREEN -> Item.LASER_SENDER_GREEN_ALWAYS_ON;
            case BLUE -> Item.LASER_SENDER_BLUE_ALWAYS_ON;
            case YELLOW -> Item.LASER_SENDER_YELLOW_ALWAYS_ON;
            case MAGENTA -> Item.LASER_SENDER_MAGENTA_ALWAYS_ON;
            case CYAN -> Item.LASER_SENDER_CYAN_ALWAYS_ON;
            // Black has no item of its own and shows as white.
            case WHITE, BLACK -> Item.LASER_SENDER_WHITE_ALWAYS_ON;
        };
    }

    // ─── Rotation ───────────────────────────────────────────────────────

    /**
     * Turns the head one step and fires {@link ComponentRotationEvent}.
     *
     * @param save true to keep the new rotation as the saved one (editing); false for a change
     *             that lasts until the area is reset (players, syncs)
     */
    @Override
    public void rotate(RotationType rotationType, boolean save, ActionCause actionCause) {
        rotateOneStep(new ComponentRotationEvent(this, rotationType, actionCause), save);
    }

    // ─── Colour ─────────────────────────────────────────────────────────

    /**
     * Black would emit nothing, so a sender takes every colour but black.
     */
    @Override
    public boolean supportsColor(LasersColor color) {
        return color != null && color != LasersColor.BLACK;
    }

    @Override
    public ColorState getColorState() {
        return colorState;
    }

    // ─── Light ──────────────────────────────────────────────────────────

    @Override
    public int getLightLevel() {
        return lightLevel;
    }

    /**
     * @param lightLevel light level of the emitted lasers, clamped to 0..15
     */
    @Override
    public void setLightLevel(int lightLevel) {
        this.lightLevel = Math.max(0, Math.min(15, lightLevel));
        dbUpdate();
    }

    // ─── Detection ──────────────────────────────────────────────────────

    @Override
    public DetectionState getDetectionState() {
        return detectionState;
    }

    /**
     * Sets the highest count, redraws the sender and stores it.
     */
    @Override
    public void setMax(int max) {
        detectionState.setMax(max);
        showOrUpdateComponent();
        dbUpdate();
    }

    /**
     * Sets the lowest count, redraws the sender and stores it.
     */
    @Override
    public void setMin(int min) {
        detectionState.setMin(min);
        showOrUpdateComponent();
        dbUpdate();
    }

    /**
     * Always true in {@link DetectionMode#PERMANENTLY_ENABLED} mode.
     */
    @Override
    public boolean isActivated() {
        // In PERMANENTLY_ENABLED mode the detection state is not consulted.
        return detectionState.isActivated() || getDetectionMode() == DetectionMode.PERMANENTLY_ENABLED;
    }

    /**
     * Always met in {@link DetectionMode#PERMANENTLY_ENABLED} mode, and while the block is powered in
     * {@link DetectionMode#DETECTION_REDSTONE} mode.
     */
    @Override
    public boolean isConditionMet() {
        return switch (getDetectionMode()) {
            case PERMANENTLY_ENABLED -> true;
            case DETECTION_REDSTONE -> powered;
            // Counting modes defer to the interface's default check.
            default -> IDetectionStateComponent.super.isConditionMet();
        };
    }

    /**
     * Counts are left out in {@link DetectionMode#PERMANENTLY_ENABLED} mode.
     */
    @Override
    public void setNbActivated(int nbActivated) {
        // In PERMANENTLY_ENABLED mode the previous count is kept unchanged.
        if (getDetectionMode() != DetectionMode.PERMANENTLY_ENABLED) {
            detectionState.setNbActivated(nbActivated);
        }
    }

    /**
     * Modes kept for areas are refused; the sender is redrawn in its new mode.
     */
    @Override
    public void changeMode(DetectionMode mode) {
        // Refused before anything is changed or stored.
        if (mode.isSpecificToAreas()) {
            throw new UnsupportedOperationException();
        }
        detectionState.setDetectionMode(mode);
        // Stored before the redraw, which shows the new mode.
        dbUpdate();
        showOrUpdateComponent();
    }

    // ─── Area lifecycle ─────────────────────────────────────────────────

    @Override
    public void activateComponent() {
        // The count starts at 0 each run.
        detectionState.setNbActivated(0);
    }

    /**
     * Drops what players changed during the run: the saved rotation and colour come back.
     */
    @Override
    public void deactivateComponent() {
        detectionState.reset();
        // Redstone state is cleared without a redraw, unlike setPowered.
        powered = false;
        rotationCurrent = rotation;
        colorState.reset();
    }
}
