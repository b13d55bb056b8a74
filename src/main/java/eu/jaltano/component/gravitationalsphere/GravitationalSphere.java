package eu.jaltano.component.gravitationalsphere;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.component.CacheUpdateService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.gravitationalsphere.event.GravitationalSphereGravityStrengthChangeEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Attraction / repulsion sphere: the lasers passing within its gravity strength (a radius in
 * blocks) of its centre are bent toward it or away from it. The sphere itself stops lasers.
 */
public final class GravitationalSphere extends AArmorStandComponent implements IPlayerModifiableComponent {

    /** Smallest and largest gravity strength, in blocks. */
    public static final int MIN_GRAVITY_STRENGTH = 1;
    public static final int MAX_GRAVITY_STRENGTH = 10;
    private static final int DEFAULT_GRAVITY_STRENGTH = 3;

    private final ComponentArmorStand sphereAs = new ComponentArmorStand(this, "gravitational_sphere");

    private GravitationalSphereMode gravitationalSphereMode;
    private int gravityStrength;
    /** Strength during the run (players, syncs); {@link #gravityStrength} is the saved one. */
    private int currentGravityStrength;

    /**
     * Loads a sphere from storage.
     */
    public GravitationalSphere(Area area, int componentId, Location location, ComponentFace face, Rotation rotation,
                               GravitationalSphereMode gravitationalSphereMode, int gravityStrength) {
        super(area, componentId, location, ComponentType.ATTRACTION_REPULSION_SPHERE, face, rotation);
        this.gravitationalSphereMode = gravitationalSphereMode;
        // Stored values out of range are brought back on load: 0 loads as 1, and 12 loads as 10.
        this.gravityStrength = clamp(gravityStrength);
        // A loaded sphere starts the run at its saved strength.
        this.currentGravityStrength = this.gravityStrength;
    }

    /**
     * Creates an attraction sphere of strength {@value #DEFAULT_GRAVITY_STRENGTH} on a block face
     * and stores it.
     */
    public GravitationalSphere(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.ATTRACTION_REPULSION_SPHERE, face);
        this.gravitationalSphereMode = GravitationalSphereMode.ATTRACTION;
        this.gravityStrength = DEFAULT_GRAVITY_STRENGTH;
        this.currentGravityStrength = DEFAULT_GRAVITY_STRENGTH;
        // Stored last, once the mode and both strengths are set.
        dbCreate();
    }

    /**
     * @return whether the sphere attracts or repels lasers
     */
    public GravitationalSphereMode getGravitationalSphereMode() {
        return gravitationalSphereMode;
    }

    /**
     * Sets whether the sphere attracts or repels lasers, and stores it.
     *
     * @param gravitationalSphereMode the new mode
     */
    public void setGravitationalSphereMode(GravitationalSphereMode gravitationalSphereMode) {
        this.gravitationalSphereMode = gravitationalSphereMode;
        dbUpdate();
    }

    /**
     * @return the saved gravity strength
     */
    public int getGravityStrength() {
        return gravityStrength;
    }

    /**
     * @return the gravity strength in force now, the radius of the zone where lasers bend
     */
    public int getCurrentGravityStrength() {
        return currentGravityStrength;
    }

    /**
     * Sets the strength (kept within {@value #MIN_GRAVITY_STRENGTH}..{@value #MAX_GRAVITY_STRENGTH})
     * and fires {@link GravitationalSphereGravityStrengthChangeEvent} when it changes.
     *
     * @param gravityStrength the new strength
     * @param save            true to keep it as the saved strength (editing); false for a change
     *                        that lasts until the area is reset
     * @param actionCause     the cause of the change
     */
    public void setGravityStrength(int gravityStrength, boolean save, ActionCause actionCause) {
        int clamped = clamp(gravityStrength);
        // The saved strength is written to storage only when it really changes.
        if (save && clamped != this.gravityStrength) {
            this.gravityStrength = clamped;
            dbUpdate();
        }
        // The event follows the current strength, not the saved one. For example, with saved 3 and
        // current 5, setGravityStrength(5, true, cause) saves and stores 5 but fires nothing.
        if (clamped == currentGravityStrength) {
            return;
        }
        currentGravityStrength = clamped;
        Bukkit.getPluginManager().callEvent(new GravitationalSphereGravityStrengthChangeEvent(this, actionCause));
    }

    private static int clamp(int gravityStrength) {
        // Examples: -4 gives 1, 7 stays 7, 15 gives 10.
        return Math.max(MIN_GRAVITY_STRENGTH, Math.min(MAX_GRAVITY_STRENGTH, gravityStrength));
    }

    /**
     * The sphere stops the lasers that reach it.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // No particle is emitted, so the laser ends here.
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }

    @Override
    public void showOrUpdateComponent() {
        showHeadItem(sphereAs, Item.ATTRACTION_SPHERE, false);
    }

    /**
     * The area's cached list of spheres is rebuilt so that it holds this one.
     */
    @Override
    public void activateComponent() {
        // Each run starts from the saved strength, which drops what the previous run changed.
        currentGravityStrength = gravityStrength;
        CacheUpdateService.getInstance().clearAttractionRepulsionCache(area);
    }

    /**
     * The saved strength comes back.
     */
    @Override
    public void deactivateComponent() {
        currentGravityStrength = gravityStrength;
    }

    /**
     * The area's cached list of spheres is rebuilt without this one.
     */
    @Override
    public void deleteComponent() {
        super.deleteComponent();
        // Cleared only after the parent has deleted the component.
        CacheUpdateService.getInstance().clearAttractionRepulsionCache(area);
    }
}
