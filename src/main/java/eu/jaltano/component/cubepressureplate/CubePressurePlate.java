/*
 * Models a pressure plate component whose look is drawn by two block display entities: a
 * full-width flat base and a narrower plate on top. Two flags drive the look. activableByPlayers
 * picks the base colour, and activated picks the top plate's colour and height. setActivated is
 * the full state change: it redraws the plate, plays a sound, sets power at the plate's location
 * and fires an activation or deactivation event. activateComponent and deactivateComponent only
 * reset or tear down. The display UUIDs are kept between calls, so ensureDisplay can reuse live
 * entities, and removeDisplays clears them.
 */
package eu.jaltano.component.cubepressureplate;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.AComponent;
import eu.jaltano.component.IActivableComponent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubepressureplate.event.CubePressurePlateActivationEvent;
import eu.jaltano.component.cubepressureplate.event.CubePressurePlateDeactivationEvent;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.laser.entitydisplay.DisplayEntityFactory;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Implementation of the cube pressure plate.
 */
public final class CubePressurePlate extends AComponent implements IActivableComponent {

    /**
     * Both displays are scaled to 0.1 of a block in height, which makes them flat slabs.
     */
    private static final float DISPLAY_FLAT_Y_SCALE = 0.1f;
    private static final float BASE_DISPLAY_HORIZONTAL_SCALE = 1.0f;
    /**
     * With a scale of 0.8 the top plate is inset by 0.1 on each side (see buildTransformation), so
     * the base stays visible around it.
     */
    private static final float PRESSED_DISPLAY_HORIZONTAL_SCALE = 0.8f;
    private static final float BASE_DISPLAY_Y_OFFSET = 0.001f;
    /**
     * At rest the top plate sits 0.05 above the block floor. When pressed it drops to 0.005, just
     * above the base's 0.001, which reads as pushed down.
     */
    private static final float PRESSED_DISPLAY_Y_OFFSET_AT_REST = 0.05f;
    private static final float PRESSED_DISPLAY_Y_OFFSET_PRESSED = 0.005f;
    /**
     * This duration is used only when an existing top display is updated. Newly spawned displays
     * always get 0, so they appear in place without animating.
     */
    private static final int PRESSED_INTERPOLATION_DURATION_TICKS = 5;

    private boolean activableByPlayers;
    private boolean activated = false;
    private UUID baseDisplayUuid;
    private UUID pressedDisplayUuid;

    /**
     * Builds a plate from an existing id and flag and does not call dbCreate, unlike the
     * location-only constructor.
     */
    public CubePressurePlate(Area area, int componentId, Location componentLocation, boolean activableByPlayers) {
        super(area, componentId, componentLocation, ComponentType.CUBE_PRESSURE_PLATE);
        this.activableByPlayers = activableByPlayers;
    }

    /**
     * Builds a new plate that players cannot activate and persists it at once through dbCreate.
     */
    public CubePressurePlate(Area area, Location componentLocation) {
        super(area, componentLocation, ComponentType.CUBE_PRESSURE_PLATE);
        this.activableByPlayers = false;
        dbCreate();
    }

    public boolean isActivableByPlayers() {
        return activableByPlayers;
    }

    /**
     * An unchanged value returns early, which skips both the redraw and the database write. A
     * change redraws because the base material depends on this flag.
     */
    public void setActivableByPlayers(boolean activableByPlayers) {
        if (this.activableByPlayers == activableByPlayers) {
            return;
        }
        this.activableByPlayers = activableByPlayers;
        showOrUpdateComponent();
        dbUpdate();
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    /**
     * The state is set before redrawing and before the events fire, so listeners read the new
     * value. A repeated value returns early and produces no sound, power change or event.
     */
    public void setActivated(boolean activated) {
        if (this.activated == activated) {
            return;
        }
        this.activated = activated;
        showOrUpdateComponent();
        SoundLauncher.playSound(componentLocation, activated ? PlaySoundCause.PRESSURE_PLATE_PRESSED : PlaySoundCause.PRESSURE_PLATE_RELEASED);
        area.setPower(componentLocation, activated);
        if (activated) {
            Bukkit.getServer().getPluginManager().callEvent(new CubePressurePlateActivationEvent(this));
        } else {
            Bukkit.getServer().getPluginManager().callEvent(new CubePressurePlateDeactivationEvent(this));
        }
    }

    /**
     * Resets the plate to released and spawns or refreshes its displays. It plays no sound, sets
     * no power and fires no event.
     */
    @Override
    public void activateComponent() {
        activated = false;
        showOrUpdateComponent();
    }

    /**
     * Turns power off directly rather than through setActivated, so no sound or deactivation event
     * is produced, and then removes both displays.
     */
    @Override
    public void deactivateComponent() {
        activated = false;
        area.setPower(componentLocation, false);
        removeDisplays();
    }

    /**
     * Does nothing while the location has no world. Otherwise each display is reused or respawned
     * and restyled. The base uses interpolation 0 so its colour change is instant, while the top
     * plate animates its drop or rise over PRESSED_INTERPOLATION_DURATION_TICKS.
     */
    @Override
    public void showOrUpdateComponent() {
        World world = componentLocation.getWorld();
        if (world == null) {
            return;
        }

        baseDisplayUuid = ensureDisplay(
                world,
                baseDisplayUuid,
                getBaseMaterial(),
                BASE_DISPLAY_Y_OFFSET,
                BASE_DISPLAY_HORIZONTAL_SCALE,
                0
        );
        pressedDisplayUuid = ensureDisplay(
                world,
                pressedDisplayUuid,
                getPressedMaterial(),
                getPressedYOffset(),
                PRESSED_DISPLAY_HORIZONTAL_SCALE,
                PRESSED_INTERPOLATION_DURATION_TICKS
        );
    }

    /**
     * The displays and power are cleared before the parent's deletion runs.
     */
    @Override
    public void deleteComponent() {
        removeDisplays();
        area.setPower(componentLocation, false);
        super.deleteComponent();
    }

    /**
     * Returns the same result whatever the particle is.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(false, true);
    }

    public UUID getBaseDisplayUuid() {
        return baseDisplayUuid;
    }

    public UUID getPressedDisplayUuid() {
        return pressedDisplayUuid;
    }

    /**
     * Both UUIDs are nulled even when the world is missing, so the next showOrUpdateComponent
     * spawns fresh displays instead of looking for the old ones.
     */
    private void removeDisplays() {
        World world = componentLocation.getWorld();
        if (world != null) {
            removeDisplay(world, baseDisplayUuid);
            removeDisplay(world, pressedDisplayUuid);
        }
        baseDisplayUuid = null;
        pressedDisplayUuid = null;
    }

    /**
     * A null UUID, an entity that is not found, or an entity that is already dead is skipped, so
     * calling this twice is harmless.
     */
    private static void removeDisplay(World world, UUID displayUuid) {
        if (displayUuid == null) {
            return;
        }

        Entity entity = world.getEntity(displayUuid);
        if (entity != null && !entity.isDead()) {
            entity.remove();
        }
    }

    /**
     * Returns the UUID the caller must store back into its field. That is either the current one,
     * when a live BlockDisplay with that id exists, or the id of a newly spawned, tagged display.
     * An id that points to a missing or dead entity, or to an entity that is not a BlockDisplay,
     * leads to a respawn.
     */
    private UUID ensureDisplay(
            World world,
            UUID currentUuid,
            Material material,
            float yOffset,
            float horizontalScale,
            int interpolationDuration
    ) {
        BlockDisplay display = null;
        if (currentUuid != null) {
            Entity existing = world.getEntity(currentUuid);
            if (existing instanceof BlockDisplay bd && !bd.isDead()) {
                display = bd;
            }
        }

        if (display == null) {
            // The spawn point uses the block's integer coordinates, so the transformation offsets
            // are measured from the block's minimum corner. A location of 10.7, 64.2, -3.4 spawns
            // at 10, 64, -3.
            Location spawnLocation = new Location(
                    world,
                    componentLocation.getBlockX(),
                    componentLocation.getBlockY(),
                    componentLocation.getBlockZ()
            );
            BlockDisplay spawned = DisplayEntityFactory.spawnTaggedDisplay(
                    world,
                    spawnLocation,
                    BlockDisplay.class,
                    "jaltano-cube-pressure-plate-display",
                    entity -> {
                        // A fresh display is given full block and sky brightness (15, 15), so the
                        // plate does not darken with the surrounding light.
                        entity.setBlock(material.createBlockData());
                        entity.setBrightness(new Display.Brightness(15, 15));
                        entity.setInterpolationDelay(0);
                        entity.setInterpolationDuration(0);
                        entity.setTransformation(buildTransformation(yOffset, horizontalScale));
                    }
            );
            return spawned.getUniqueId();
        }

        display.setBlock(material.createBlockData());
        display.setInterpolationDelay(0);
        display.setInterpolationDuration(interpolationDuration);
        display.setTransformation(buildTransformation(yOffset, horizontalScale));
        return currentUuid;
    }

    /**
     * Centres a square slab in the block. For a horizontal scale of 0.8 the offset is (1 - 0.8) /
     * 2 = 0.1, so the slab spans x and z from 0.1 to 0.9. For a scale of 1.0 the offset is 0.
     */
    private static Transformation buildTransformation(float yOffset, float horizontalScale) {
        float horizontalOffset = (1.0f - horizontalScale) / 2.0f;
        return new Transformation(
                new Vector3f(horizontalOffset, yOffset, horizontalOffset),
                new AxisAngle4f(),
                new Vector3f(horizontalScale, DISPLAY_FLAT_Y_SCALE, horizontalScale),
                new AxisAngle4f()
        );
    }

    private Material getBaseMaterial() {
        return activableByPlayers ? Material.LIGHT_BLUE_CONCRETE : Material.BLACK_CONCRETE;
    }

    private Material getPressedMaterial() {
        return activated ? Material.LIME_CONCRETE : Material.LIGHT_GRAY_CONCRETE;
    }

    private float getPressedYOffset() {
        return activated ? PRESSED_DISPLAY_Y_OFFSET_PRESSED : PRESSED_DISPLAY_Y_OFFSET_AT_REST;
    }
}
