package eu.jaltano.component.lasersender;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.Direction;
import eu.jaltano.component.IColorableComponent;
import eu.jaltano.component.IDetectionComponent;
import eu.jaltano.component.ILightComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.component.exception.ColorNotSupportedException;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;

import java.util.Collections;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Laser sender: while activated it emits, every tick, one laser particle of its current colour
 * along the direction its head faces. Its activation follows its detection mode (always on,
 * redstone, or a count of other components in a range).
 */
public final class LaserSender extends AArmorStandComponent
        implements IDetectionComponent, IColorableComponent, ILightComponent, IRotatableComponent, IPlayerModifiableComponent {

    /** Colour of a sender created or loaded without one. */
    private static final LasersColor DEFAULT_COLOR = LasersColor.RED;

    private final ComponentArmorStand senderAs = new ComponentArmorStand(this, "laser_sender");

    private LasersColor color;
    /** Colour shown and emitted; players may change it for the run, {@link #color} is the saved one. */
    private LasersColor colorCurrent;
    private int lightLevel;

    private DetectionMode detectionMode = DetectionMode.PERMANENTLY_ENABLED;
    private int min = 1;
    private int max = 10;
    /** -1 until the first count is received, so the first count is always taken. */
    private int nbActivated = -1;
    private boolean powered = false;
    private boolean activated = false;
    private int targetActivableComponentId = -1;
    private boolean targetActivableInverted = false;
    private int minStateHoldTicks = 0;
    private int minConditionMetTicks = 0;

    /**
     * Loads a sender from storage.
     */
    public LaserSender(Area area, int componentId, Location location, ComponentFace face, Rotation rotation,
                       LasersColor color, DetectionMode detectionMode, int min, int max, int lightLevel) {
        super(area, componentId, location, ComponentType.LASER_SENDER, face, rotation);
        this.color = color == null ? DEFAULT_COLOR : color;
        this.colorCurrent = this.color;
        this.detectionMode = detectionMode;
        this.min = min;
        this.max = max;
        this.lightLevel = lightLevel;
    }

    /**
     * Creates a new sender on a block face and stores it: red, always on, with the configured
     * default light level.
     */
    public LaserSender(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.LASER_SENDER, face, face.getDefaultRotation(ComponentType.LASER_SENDER));
        this.color = DEFAULT_COLOR;
        this.colorCurrent = DEFAULT_COLOR;
        this.lightLevel = JaltaNoPlugin.getInstance().getConfig().getInt("laser_default_light_level");
        dbCreate();
    }

    /**
     * Sets the redstone state read in {@link DetectionMode#DETECTION_REDSTONE} mode.
     *
     * @param powered true if the sender's block is powered
     */
    public void setPowered(boolean powered) {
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
        if (!isActivated() || colorCurrent == null || colorCurrent == LasersColor.BLACK) {
            return Collections.emptySet();
        }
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
        Location baseLocation = getArmorStandLocationWithOffsets(
                getDefaultArmorStandBaseLocation(componentLocation, componentFace),
                ArmorStandItemOffset.HEAD, rotationCurrent);
        updateComponentArmorStand(senderAs, baseLocation, rotationCurrent, getHelmetItem(), false, false, null);
    }

    private Item getHelmetItem() {
        return switch (colorCurrent) {
            case RED -> Item.LASER_SENDER_RED_ALWAYS_ON;
            case GREEN -> Item.LASER_SENDER_GREEN_ALWAYS_ON;
            case BLUE -> Item.LASER_SENDER_BLUE_ALWAYS_ON;
            case YELLOW -> Item.LASER_SENDER_YELLOW_ALWAYS_ON;
            case MAGENTA -> Item.LASER_SENDER_MAGENTA_ALWAYS_ON;
            case CYAN -> Item.LASER_SENDER_CYAN_ALWAYS_ON;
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
        rotationCurrent = rotationCurrent.getNextRotation(rotationType);
        showOrUpdateComponent();
        Bukkit.getServer().getPluginManager().callEvent(new ComponentRotationEvent(this, rotationType, actionCause));
        if (save) {
            rotation = rotationCurrent;
            dbUpdate();
        }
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
    public LasersColor getColor() {
        return color;
    }

    /**
     * Sets the saved colour (editing): it is shown now and kept.
     */
    @Override
    public void setColor(LasersColor color) throws ColorNotSupportedException {
        setColor(color, true);
        this.color = color;
        dbUpdate();
    }

    @Override
    public LasersColor getColorCurrent() {
        return colorCurrent;
    }

    /**
     * Moves the saved colour to the next supported one (editing).
     */
    @Override
    public void changeColor() throws ColorNotSupportedException {
        setColor(nextSupportedColor());
    }

    /**
     * Moves the current colour to the next supported one, until the area is reset.
     */
    @Override
    public void changeColor(boolean refresh) throws ColorNotSupportedException {
        setColor(nextSupportedColor(), refresh);
    }

    /**
     * Sets the current colour only: it lasts until the area is reset.
     *
     * @param refresh true to redraw the component now
     */
    @Override
    public void setColor(LasersColor color, boolean refresh) throws ColorNotSupportedException {
        if (!supportsColor(color)) {
            throw new ColorNotSupportedException(color);
        }
        colorCurrent = color;
        if (refresh) {
            showOrUpdateComponent();
        }
    }

    /**
     * @return the supported colour that follows the current one, in colour order
     */
    private LasersColor nextSupportedColor() {
        LasersColor[] colors = LasersColor.values();
        for (int i = 1; i < colors.length; i++) {
            LasersColor candidate = colors[(colorCurrent.ordinal() + i) % colors.length];
            if (supportsColor(candidate)) {
                return candidate;
            }
        }
        return colorCurrent;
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
     * Always true in {@link DetectionMode#PERMANENTLY_ENABLED} mode.
     */
    @Override
    public boolean isActivated() {
        return activated || detectionMode == DetectionMode.PERMANENTLY_ENABLED;
    }

    @Override
    public boolean isConditionMet() {
        return switch (detectionMode) {
            case PERMANENTLY_ENABLED -> true;
            case DETECTION_REDSTONE -> powered;
            // The count is 1 while the target is in the wanted state, 0 otherwise.
            case DETECTION_SPECIFIC_ACTIVABLE_COMPONENT -> nbActivated > 0;
            default -> min <= nbActivated && nbActivated <= max;
        };
    }

    @Override
    public void setActivated(boolean activated) {
        if (this.activated != activated) {
            this.activated = activated;
            showOrUpdateComponent();
        }
    }

    @Override
    public void setNbActivated(int nbActivated) {
        if (nbActivated != this.nbActivated && detectionMode != DetectionMode.PERMANENTLY_ENABLED) {
            this.nbActivated = nbActivated;
        }
    }

    @Override
    public DetectionMode getDetectionMode() {
        return detectionMode;
    }

    @Override
    public void changeMode(DetectionMode mode) {
        if (mode.isSpecificToAreas()) {
            throw new UnsupportedOperationException();
        }
        this.detectionMode = mode;
        dbUpdate();
        showOrUpdateComponent();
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

    // ─── Area lifecycle ─────────────────────────────────────────────────

    @Override
    public void activateComponent() {
        nbActivated = 0;
    }

    /**
     * Drops what players changed during the run: the saved rotation and colour come back.
     */
    @Override
    public void deactivateComponent() {
        nbActivated = 0;
        activated = false;
        powered = false;
        rotationCurrent = rotation;
        colorCurrent = color;
    }
}
