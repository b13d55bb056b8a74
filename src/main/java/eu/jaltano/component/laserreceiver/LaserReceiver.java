package eu.jaltano.component.laserreceiver;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.IActivableComponent;
import eu.jaltano.component.IColorStateComponent;
import eu.jaltano.component.ILightComponent;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.component.laserreceiver.event.LaserReceiverActivationEvent;
import eu.jaltano.component.laserreceiver.event.LaserReceiverDeactivationEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Laser receiver: activated while lasers of its colour (or of any colour) reach its front face.
 * An activated receiver powers the redstone around it.
 */
public final class LaserReceiver extends AArmorStandComponent
        implements IActivableComponent, IColorStateComponent, ILightComponent, IRotatableComponent, IPlayerModifiableComponent {

    /** Colour of a receiver created or loaded without one. */
    private static final LasersColor DEFAULT_COLOR = LasersColor.RED;
    /**
     * Ticks without any accepted laser before the receiver turns off, so that the small gaps
     * between the particles of a beam do not make it flicker.
     */
    private static final int TICKS_BEFORE_DEACTIVATION = 3;
    /** Distance from the head centre to the receiving face and to its corners, in blocks. */
    private static final double FACE_OFFSET = 0.3;

    private final ComponentArmorStand receiverAs = new ComponentArmorStand(this, "laser_receiver");

    /** The current colour is the one accepted during the run. */
    private final ColorState colorState;
    private boolean anyColorAccepted;
    private boolean letPassLaserThrough;
    private int lightLevel;

    private boolean activated = false;
    /** Set when an accepted laser arrives, read and cleared once per tick in {@link #produceLaser()}. */
    private boolean laserReceivedThisTick = false;
    /**
     * Starts at the threshold so the receiver is off until a laser arrives. The first empty tick
     * counts 4, which is not below 3.
     */
    private int ticksWithoutLaser = TICKS_BEFORE_DEACTIVATION;

    /**
     * Loads a receiver from storage. A null colour means the receiver accepts any colour.
     */
    public LaserReceiver(Area area, int componentId, Location location, ComponentFace face, Rotation rotation,
                         LasersColor color, int lightLevel, boolean letPassLaserThrough) {
        super(area, componentId, location, ComponentType.LASER_RECEIVER, face, rotation);
        // A null colour still leaves red in the colour state, so turning off any-colour later
        // gives a colour to accept.
        this.anyColorAccepted = color == null;
        this.colorState = new ColorState(color == null ? DEFAULT_COLOR : color);
        this.lightLevel = lightLevel;
        this.letPassLaserThrough = letPassLaserThrough;
    }

    /**
     * Creates a new red receiver on a block face and stores it.
     */
    public LaserReceiver(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.LASER_RECEIVER, face, face.getDefaultRotation(ComponentType.LASER_RECEIVER));
        // The other options keep their field defaults: a single colour, lasers stopped, light
        // level 0.
        this.colorState = new ColorState(DEFAULT_COLOR);
        dbCreate();
    }

    // ─── Options ────────────────────────────────────────────────────────

    /**
     * @return true if a laser of any colour activates the receiver
     */
    public boolean isAnyColorAccepted() {
        return anyColorAccepted;
    }

    /**
     * @param anyColorAccepted true to accept lasers of any colour
     */
    public void setAnyColorAccepted(boolean anyColorAccepted) {
        this.anyColorAccepted = anyColorAccepted;
        showOrUpdateComponent();
        dbUpdate();
    }

    /**
     * @return true if lasers go on through the receiver instead of stopping on it
     */
    public boolean isLetPassLaserThrough() {
        return letPassLaserThrough;
    }

    /**
     * @param letPassLaserThrough true to let lasers go on through the receiver
     */
    public void setLetPassLaserThrough(boolean letPassLaserThrough) {
        this.letPassLaserThrough = letPassLaserThrough;
        dbUpdate();
    }

    // ─── Laser ──────────────────────────────────────────────────────────

    /**
     * A laser counts when its colour is accepted and it comes towards the front face. The laser
     * stops on the receiver unless the receiver lets lasers pass.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        if (isAccepted(laserParticle)) {
            // Only set here. Many particles in one tick all set the same flag, and produceLaser
            // reads it once.
            laserReceivedThisTick = true;
        }
        // Passing through does not depend on acceptance, so a laser can activate the receiver and
        // still go on.
        if (letPassLaserThrough) {
            return new LaserReceptionResult(false, true);
        }
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }

    /**
     * The current colour is compared, not the saved one. Example: facing (1,0,0), a laser going
     * (-1,0,0) has a dot product of -1 and counts; one going (0,1,0) gives 0 and does not.
     */
    private boolean isAccepted(LaserParticle laserParticle) {
        if (!anyColorAccepted && laserParticle.getColor() != getColorCurrent()) {
            return false;
        }
        // The laser must travel against the direction the face looks at (less than 90° off).
        return laserParticle.getDirection().dot(rotationCurrent.toEyeDirection()) < 0;
    }

    /**
     * Runs once per tick after the particles have moved: the receiver turns on as soon as an
     * accepted laser arrived, and off after {@value #TICKS_BEFORE_DEACTIVATION} ticks without one.
     * A receiver emits no laser.
     */
    @Override
    public Set<LaserParticle> produceLaser() {
        // Example with a threshold of 3: the last laser is at tick t (count 0). At t+1 and t+2 the
        // counts are 1 and 2, so it stays on. At t+3 the count reaches 3 and it turns off.
        ticksWithoutLaser = laserReceivedThisTick ? 0 : ticksWithoutLaser + 1;
        // Cleared after being read, so the next tick counts only new lasers.
        laserReceivedThisTick = false;
        setActivated(ticksWithoutLaser < TICKS_BEFORE_DEACTIVATION);
        return Collections.emptySet();
    }

    private void setActivated(boolean activated) {
        // Called every tick, so when the state is unchanged nothing is redrawn, powered or fired.
        if (this.activated == activated) {
            return;
        }
        // Set before the redraw, because the glow shown depends on this field.
        this.activated = activated;
        showOrUpdateComponent();
        area.setPower(componentLocation, activated);
        if (activated) {
            Bukkit.getPluginManager().callEvent(new LaserReceiverActivationEvent(this));
        } else {
            Bukkit.getPluginManager().callEvent(new LaserReceiverDeactivationEvent(this));
        }
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    /**
     * @return the colour of the particles drawn at the corners of an inactive receiver: its
     * colour, or white when it accepts any colour
     */
    public LasersColor getCornersColor() {
        return anyColorAccepted ? LasersColor.WHITE : getColorCurrent();
    }

    /**
     * @return the four corners of the receiving face, where an inactive receiver shows its colour
     */
    public List<Location> getParticleDisplayLocations() {
        // The face centre is 0.3 block along the eye direction. The corners are a further ±0.3 to
        // the side and ±0.3 up, which makes a 0.6-block square.
        Location faceCenter = getASHeadCenterLocation().add(rotationCurrent.toEyeDirection().multiply(FACE_OFFSET));
        Vector side = rotationCurrent.toSideDirection().multiply(FACE_OFFSET);
        Vector up = rotationCurrent.toHeadDirection().multiply(FACE_OFFSET);
        List<Location> corners = new ArrayList<>(4);
        // Corner order: (-side,-up), (-side,+up), (+side,-up), (+side,+up).
        for (int sideSign = -1; sideSign <= 1; sideSign += 2) {
            for (int upSign = -1; upSign <= 1; upSign += 2) {
                // Bukkit's Location.add and Vector.multiply change the object they are called on,
                // hence the clones for each corner.
                corners.add(faceCenter.clone()
                        .add(side.clone().multiply(sideSign))
                        .add(up.clone().multiply(upSign)));
            }
        }
        return corners;
    }

    // ─── Display ────────────────────────────────────────────────────────

    /**
     * The receiver is a block of stained glass of its colour (white when it accepts any colour)
     * that glows while activated.
     */
    @Override
    public void showOrUpdateComponent() {
        showHeadItem(receiverAs, Item.getStainedGlass(getCornersColor()), activated);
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
     * No laser is black, so a receiver takes every colour but black.
     */
    @Override
    public boolean supportsColor(LasersColor color) {
        // Null is refused as well as black.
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
     * @param lightLevel level of the light shown by an inactive receiver, clamped to 0..15
     */
    @Override
    public void setLightLevel(int lightLevel) {
        // Examples: 20 gives 15, and -1 gives 0.
        this.lightLevel = Math.max(0, Math.min(15, lightLevel));
        dbUpdate();
    }

    // ─── Area lifecycle ─────────────────────────────────────────────────

    @Override
    public void activateComponent() {
        // Resets the counting so the first tick without a laser leaves the receiver off. The
        // activated field itself is not touched here.
        laserReceivedThisTick = false;
        ticksWithoutLaser = TICKS_BEFORE_DEACTIVATION;
    }

    /**
     * Turns the receiver off without events and brings back the saved rotation and colour.
     */
    @Override
    public void deactivateComponent() {
        // No deactivation event is fired. Power is cut only if the receiver gave some.
        if (activated) {
            activated = false;
            area.setPower(componentLocation, false);
        }
        laserReceivedThisTick = false;
        ticksWithoutLaser = TICKS_BEFORE_DEACTIVATION;
        // Rotation and colour changed during the run are dropped.
        rotationCurrent = rotation;
        colorState.reset();
    }

    /**
     * Cuts the redstone power the receiver gave before it goes.
     */
    @Override
    public void deleteComponent() {
        // Cut even if the receiver is already off.
        area.setPower(componentLocation, false);
        super.deleteComponent();
    }
}
