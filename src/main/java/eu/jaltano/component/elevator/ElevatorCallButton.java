package eu.jaltano.component.elevator;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ArmorStandItemOffset;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;

import java.util.Optional;

import org.bukkit.Location;

public final class ElevatorCallButton extends AArmorStandComponent {

    private final ComponentArmorStand ELEVATOR_CALL_BUTTON_AS = new ComponentArmorStand(this, "elevator_call_button");
    /**
     * The value is empty when the linked elevator is not in the area yet; it is resolved again
     * lazily on use.
     */
    private Optional<Elevator> elevator;
    private int elevatorId;

    /** Last redstone powered state observed (for rising-edge detection). */
    private boolean wasPowered = false;

    /**
     * Constructor. Executed when loading from database.
     * @param area
     * @param componentId
     * @param componentLocation
     * @param componentFace
     * @param rotation
     * @param elevatorId
     */
    public ElevatorCallButton(Area area, int componentId, Location componentLocation, ComponentFace componentFace, Rotation rotation, int elevatorId) {
        super(area, componentId, componentLocation, ComponentType.CALL_BUTTON, componentFace, rotation);
        this.elevatorId = elevatorId;
        // The elevator may be loaded after this button, so an empty result here is retried by
        // isElevatorLoaded.
        loadElevator();
    }

    /**
     * Constructor. Executed when creating a new component.
     *
     * @param area
     * @param componentLocation
     * @param componentFace
     * @param nearestElevator
     */
    public ElevatorCallButton(Area area, Location componentLocation, ComponentFace componentFace, Elevator nearestElevator) {
        super(area, componentLocation, ComponentType.CALL_BUTTON, componentFace);
        this.elevator = Optional.of(nearestElevator);
        // The id is kept next to the reference because only the id is persisted.
        this.elevatorId = nearestElevator.getComponentId();
        // Database registration
        this.dbCreate();
    }

    public Optional<Elevator> getElevator() {
        return elevator;
    }

    public int getElevatorId() {
        return elevatorId;
    }

    public void setElevatorId(int elevatorId) {
        this.elevatorId = elevatorId;
        // The reference is reloaded before saving so getElevator matches the new id at once.
        loadElevator();
        this.dbUpdate();
    }

    /**
     * Called when the button is pushed.
     * 
     * @param isEditingPuzzle
     */
    public boolean onCallButton(boolean isEditingPuzzle) {
        if (!isElevatorLoaded()) {
            return false;
        }
        // The return value is the elevator's answer, or false when no elevator is linked.
        return elevator.get().onCallButtonPushed(this, isEditingPuzzle);
    }

    /**
     * Called when a redstone tick is processed. Detects a rising edge on the
     * redstone power signal so that redstone can trigger the call button.
     * Direct and indirect power sources are both considered.
     */
    public void onRedstoneTick() {
        // Both checks are needed, since direct power and power through an adjacent block are
        // reported separately.
        boolean isPowered = componentLocation.getBlock().isBlockIndirectlyPowered()
                || componentLocation.getBlock().isBlockPowered();
        // Only a transition from unpowered to powered presses the button, so a signal that stays
        // on does not keep calling the elevator.
        if (isPowered && !wasPowered) {
            onCallButton(false);
        }
        // The state is stored on every tick, so switching the power off re-arms the next press.
        wasPowered = isPowered;
    }

    @Override
    public void activateComponent() {

    }

    private void loadElevator() {
        // The cast assumes that the component with this id is an Elevator; any other type would
        // throw ClassCastException.
        elevator = Optional.ofNullable(
                area.getComponent(elevatorId)
        ).map(component -> (Elevator) component);
    }

    private boolean isElevatorLoaded() {
        if (elevator.isEmpty()) {
            loadElevator();
        }
        return elevator.isPresent();
    }

    @Override
    public void deactivateComponent() {

    }

    @Override
    public void showOrUpdateComponent() {
        // The button is not drawn while its elevator cannot be found.
        if (!isElevatorLoaded()) {
            return;
        }
        Location armorstandlocation = getDefaultArmorStandBaseLocation(componentLocation, componentFace);
        Location AS_call_button_Location = getArmorStandLocationWithOffsets(armorstandlocation, ArmorStandItemOffset.HEAD, rotationCurrent);
        updateComponentArmorStand(
                ELEVATOR_CALL_BUTTON_AS,
                AS_call_button_Location,
                rotation,
                Item.CALL_BUTTON,
                false,
                false,
                null
        );
    }

    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        if (isElevatorLoaded()) {
            // A linked button stops the laser at the collision point and emits no particles; an
            // unlinked one lets it pass.
            return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
        }
        return new LaserReceptionResult(false);
    }

}
