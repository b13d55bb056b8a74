package eu.jaltano.component.redstonesensor;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.IActivableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.redstonesensor.event.RedstoneSensorActivateEvent;
import eu.jaltano.laser.LaserParticle;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Redstone sensor: activated while the redstone powers its block. The other components count the
 * powered sensors of their area. It glows while powered.
 */
public final class RedstoneSensor extends AArmorStandComponent implements IActivableComponent {

    private final ComponentArmorStand sensorAs = new ComponentArmorStand(this, "redstone_sensor");

    /**
     * Not stored. Every load and every run start unpowered.
     */
    private boolean powered = false;

    /**
     * Loads a sensor from storage.
     */
    public RedstoneSensor(Area area, int componentId, Location location, ComponentFace face, Rotation rotation) {
        super(area, componentId, location, ComponentType.REDSTONE_SENSOR, face, rotation);
    }

    /**
     * Creates a sensor on a block face and stores it.
     */
    public RedstoneSensor(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.REDSTONE_SENSOR, face);
        dbCreate();
    }

    /**
     * @return true while the sensor's block is powered
     */
    public boolean isPowered() {
        return powered;
    }

    /**
     * Takes the redstone state of the sensor's block; becoming powered fires
     * {@link RedstoneSensorActivateEvent}.
     *
     * @param powered true if the block is powered
     */
    public void setPowered(boolean powered) {
        // Only a change redraws and fires, so a repeated power signal does nothing and the event
        // fires once per rise.
        if (this.powered == powered) {
            return;
        }
        this.powered = powered;
        showOrUpdateComponent();
        // Losing power fires no event.
        if (powered) {
            Bukkit.getPluginManager().callEvent(new RedstoneSensorActivateEvent(this));
        }
    }

    @Override
    public boolean isActivated() {
        // Activation is the redstone power itself. No other state is kept.
        return powered;
    }

    /**
     * The sensor stops the lasers that reach it.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }

    @Override
    public void showOrUpdateComponent() {
        // The same head item in both states; only the glow follows the power.
        showHeadItem(sensorAs, Item.REDSTONE_SENSOR_ACTIVATED, powered);
    }

    /**
     * The power is read again at the next redstone update.
     */
    @Override
    public void activateComponent() {
        // Cleared without the event and without a redraw.
        powered = false;
    }

    @Override
    public void deactivateComponent() {
        powered = false;
    }
}
