/*
 * Mutable runtime state of one spawned cube: the fixed identity it was created with (id, owning
 * distributor, type, colour, display entity) plus the movement and carry state that other code
 * updates over time. CubeManager indexes cubes by several of these values. The holder field here
 * and CubeManager's holder index are separate, so changing one does not change the other.
 */
package eu.jaltano.component.cubedistributor;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.cubedistributor.form.CubeFormState;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.util.Vector;

/**
 * Per-cube runtime state.
 */
public final class Cube {

    private final int cubeId;
    private final CubeDistributor distributor;
    private final CubeType type;
    private final LasersColor color;
    private final ItemDisplay itemDisplay;

    /**
     * Starts at the spawn location. CubeManager compares its block coordinates and world for
     * barrier and occupancy lookups.
     */
    private Location location;
    /**
     * Starts at zero. The setter stores the given Vector object itself, so later changes to that
     * object also change this cube's velocity.
     */
    private Vector velocity = new Vector(0, 0, 0);
    /**
     * Only cubes with this set to true can be found by CubeManager.findCubeByBarrierLocation.
     */
    private boolean landed = false;
    /**
     * Empty when nobody carries the cube. CubeManager.unregisterCube and clearArea read this value
     * to remove the holder index entry, so it should match what was passed to
     * CubeManager.setHolder.
     */
    private Optional<UUID> holder = Optional.empty();
    /**
     * Defaults to the rotation for the direction (0, 0, -1).
     */
    private Rotation orientation = Rotation.fromDirection(new Vector(0, 0, -1));
    /**
     * No initial value, so it is null until setFormState is called.
     */
    private CubeFormState formState;

    public Cube(int cubeId, CubeDistributor distributor, CubeType type, LasersColor color,
                ItemDisplay itemDisplay, Location spawnLocation) {
        this.cubeId = cubeId;
        this.distributor = distributor;
        this.type = type;
        this.color = color;
        this.itemDisplay = itemDisplay;
        this.location = spawnLocation;
    }

    public int getCubeId() {
        return cubeId;
    }

    public CubeDistributor getDistributor() {
        return distributor;
    }

    public CubeType getType() {
        return type;
    }

    public LasersColor getColor() {
        return color;
    }

    public ItemDisplay getItemDisplay() {
        return itemDisplay;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    public boolean isLanded() {
        return landed;
    }

    public void setLanded(boolean landed) {
        this.landed = landed;
    }

    public Optional<UUID> getHolder() {
        return holder;
    }

    public void setHolder(Optional<UUID> holder) {
        this.holder = holder;
    }

    public boolean isHeld() {
        return holder.isPresent();
    }

    public Rotation getOrientation() {
        return orientation;
    }

    public void setOrientation(Rotation orientation) {
        this.orientation = orientation;
    }

    public CubeFormState getFormState() {
        return formState;
    }

    public void setFormState(CubeFormState formState) {
        this.formState = formState;
    }
}
