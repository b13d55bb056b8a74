package eu.jaltano.component;

import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.ItemsFactory;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.util.Vector;

/**
 * Component drawn by invisible armor stands wearing its item as a helmet, turned by its rotation.
 * The item is centred in the component's block whatever the rotation.
 */
public abstract class AArmorStandComponent extends AComponent {

    /**
     * Custom name of every component armor stand: the area cleanup finds leftovers by it.
     */
    private static final String ARMOR_STAND_NAME = "jaltano-as";

    /**
     * The saved rotation.
     */
    protected Rotation rotation;
    /**
     * The rotation shown now; changes that are not saved (syncs, scheduled actions) only move it.
     */
    protected Rotation rotationCurrent;
    /**
     * The face is fixed when the component is built.
     */
    protected final ComponentFace componentFace;

    /**
     * removeArmorStandDisplay removes only the armor stands registered here.
     */
    private final List<ComponentArmorStand> componentArmorStands = new ArrayList<>();

    /**
     * Builds a component loaded from the database.
     *
     * @param rotation its saved rotation, or null for the face's default one
     */
    protected AArmorStandComponent(Area area, int componentId, Location componentLocation, ComponentType componentType,
                                   ComponentFace componentFace, Rotation rotation) {
        super(area, componentId, componentLocation, componentType);
        this.componentFace = componentFace;
        // A null rotation means the face's default rotation for this component type.
        this.rotation = rotation != null ? rotation : componentFace.getDefaultRotation(componentType);
        // The shown rotation starts at the saved one.
        this.rotationCurrent = this.rotation;
    }

    /**
     * Builds a new component with the given rotation (null for the face's default one).
     */
    protected AArmorStandComponent(Area area, Location componentLocation, ComponentType componentType,
                                   ComponentFace componentFace, Rotation rotation) {
        // -1 is the id of a new component.
        this(area, -1, componentLocation, componentType, componentFace, rotation);
    }

    /**
     * Builds a new component turned as its face's default rotation.
     */
    protected AArmorStandComponent(Area area, Location componentLocation, ComponentType componentType,
                                   ComponentFace componentFace) {
        this(area, -1, componentLocation, componentType, componentFace, null);
    }

    /**
     * @return the saved rotation
     */
    public Rotation getRotation() {
        return rotation;
    }

    /**
     * @return the rotation shown now
     */
    public Rotation getRotationCurrent() {
        return rotationCurrent;
    }

    /**
     * @return the face the component was placed on
     */
    public ComponentFace getComponentFace() {
        return componentFace;
    }

    void registerComponentArmorStand(ComponentArmorStand componentArmorStand) {
        componentArmorStands.add(componentArmorStand);
    }

    /**
     * Returns where the component's item is centred: the middle of its block. The face does not
     * move it; it only sets the default rotation.
     *
     * @param componentLocation the component location
     * @param componentFace     the face the component was placed on
     * @return a new location at the block centre
     */
    protected Location getDefaultArmorStandBaseLocation(Location componentLocation, ComponentFace componentFace) {
        // The block coordinates are floored before adding 0.5: block (3, 64, -2) gives (3.5, 64.5,
        // -1.5).
        return new Location(componentLocation.getWorld(),
                componentLocation.getBlockX() + 0.5,
                componentLocation.getBlockY() + 0.5,
                componentLocation.getBlockZ() + 0.5);
    }

    /**
     * Returns where the armor stand must stand so that the item at the given offset, posed with the
     * given rotation, is centred on the given location.
     *
     * @param location    where the item must be centred
     * @param itemOffsets which item of the armor stand
     * @param rotation    the pose (null for the face's default rotation)
     * @return the armor stand location, facing south
     */
    public Location getArmorStandLocationWithOffsets(Location location, ArmorStandItemOffset itemOffsets, Rotation rotation) {
        // A null rotation means the face's default rotation.
        Rotation pose = rotation != null ? rotation : componentFace.getDefaultRotation(componentType);
        Vector local = itemOffsets.getItemCenter();
        // The item centre's offset is turned from the armor stand's own axes into world axes by
        // the pose (x along the side, y along the head, z along the eye). Because of this the item
        // stays centred whichever way it is posed.
        Vector itemCenter = pose.toSideDirection().multiply(local.getX())
                .add(pose.toHeadDirection().multiply(local.getY()))
                .add(pose.toEyeDirection().multiply(local.getZ()));
        // The armor stand location plus the pivot plus the turned item centre must equal the
        // target location.
        Location armorStandLocation = location.clone().subtract(itemOffsets.getPivot()).subtract(itemCenter);
        // The body always faces south; only the head pose turns the item, because the offsets are
        // measured for a body facing south.
        armorStandLocation.setYaw(0);
        armorStandLocation.setPitch(0);
        return armorStandLocation;
    }

    /**
     * @return where an armor stand must stand so that its helmet, posed with the current rotation,
     * is centred in the component's block
     */
    protected Location getHeadArmorStandLocation() {
        // This uses the shown rotation, not the saved one.
        return getArmorStandLocationWithOffsets(getDefaultArmorStandBaseLocation(componentLocation, componentFace),
                ArmorStandItemOffset.HEAD, rotationCurrent);
    }

    /**
     * Shows an armor stand wearing the item as a helmet, posed with the current rotation and
     * centred in the component's block.
     *
     * @param componentArmorStand the armor stand to show
     * @param item                the helmet
     * @param glowing             true to make it glow
     */
    protected void showHeadItem(ComponentArmorStand componentArmorStand, Item item, boolean glowing) {
        updateComponentArmorStand(componentArmorStand, getHeadArmorStandLocation(), rotationCurrent, item, glowing,
                false, null);
    }

    /**
     * Turns the component one step the way the event tells, shows it and fires the event; the
     * rotatable components implement their rotate with it.
     *
     * @param rotationEvent the event to fire once the component has turned
     * @param save          true to keep the new rotation as the saved one (editing); false for a
     *                      change that lasts until the area is reset (players, syncs, scheduled
     *                      actions)
     */
    protected void rotateOneStep(ComponentRotationEvent rotationEvent, boolean save) {
        // The shown rotation always moves; the saved one changes only when save is true.
        rotationCurrent = rotationCurrent.getNextRotation(rotationEvent.getRotationType());
        // The component is shown before the event fires, so listeners see the new pose.
        showOrUpdateComponent();
        Bukkit.getServer().getPluginManager().callEvent(rotationEvent);
        if (save) {
            rotation = rotationCurrent;
            dbUpdate();
        }
    }

    /**
     * Shows one armor stand of the component: spawns it if needed, else moves it, then sets its
     * head pose and helmet.
     *
     * @param componentArmorStand the armor stand to show
     * @param location            where it stands
     * @param headPose            its head pose
     * @param item                the helmet
     * @param glowing             true to make it glow
     * @param marker              true to give it no hitbox (it cannot be clicked)
     * @param onUpdated           run once it is shown, or null
     */
    protected void updateComponentArmorStand(ComponentArmorStand componentArmorStand, Location location, Rotation headPose,
                                             Item item, boolean glowing, boolean marker,
                                             Consumer<ComponentArmorStand> onUpdated) {
        ArmorStand armorStand = componentArmorStand.getArmorStand();
        if (armorStand == null) {
            // Spawning with a configuring function sets the entity up before it enters the world,
            // so it never appears unconfigured.
            armorStand = location.getWorld().spawn(location, ArmorStand.class, entity -> {
                // The area cleanup finds leftover armor stands by this name.
                entity.setCustomName(ARMOR_STAND_NAME);
                entity.setCustomNameVisible(false);
                entity.setVisible(false);
                entity.setGravity(false);
                entity.setInvulnerable(true);
                entity.setBasePlate(false);
                // Not saved with the chunk: the component spawns it again when shown.
                entity.setPersistent(false);
                // The tag tells apart the armor stands of one component.
                entity.addScoreboardTag(ARMOR_STAND_NAME + "-" + componentArmorStand.getName());
            });
            // With the UUID kept, later calls move this armor stand instead of spawning another.
            componentArmorStand.setArmorStandUUID(armorStand.getUniqueId());
            // The manager can then find the component from the entity.
            AreaComponentManager.getInstance().addEntity(armorStand.getUniqueId(), this);
        } else {
            armorStand.teleport(location);
        }
        // Marker, glow, pose and helmet are set on every call, including for an armor stand that
        // already exists.
        armorStand.setMarker(marker);
        armorStand.setGlowing(glowing);
        armorStand.setHeadPose(headPose);
        // Every call gets a new copy of the stack, in the default language.
        armorStand.getEquipment().setHelmet(ItemsFactory.getInstance().getItemStack(item));
        if (onUpdated != null) {
            onUpdated.accept(componentArmorStand);
        }
    }

    /**
     * Removes every armor stand of the component from the world.
     */
    public void removeArmorStandDisplay() {
        for (ComponentArmorStand componentArmorStand : componentArmorStands) {
            UUID uuid = componentArmorStand.getArmorStandUUID();
            // This armor stand was never shown or has already been removed.
            if (uuid == null) {
                continue;
            }
            ArmorStand armorStand = componentArmorStand.getArmorStand();
            if (armorStand != null) {
                armorStand.remove();
            }
            // The entity is unregistered even when it cannot be found in the world.
            AreaComponentManager.getInstance().removeEntity(uuid);
            // With the UUID cleared, the next show spawns a new armor stand.
            componentArmorStand.setArmorStandUUID(null);
        }
    }

    /**
     * Removes the armor stands too.
     */
    @Override
    public void deleteComponent() {
        // The component is deleted first, then its armor stands are removed.
        super.deleteComponent();
        removeArmorStandDisplay();
    }

    /**
     * Returns where a laser particle enters the component's block along its last move, or the
     * particle's location when that move does not cross the block.
     *
     * @param laserParticle the particle that hit the component
     * @return a new location
     */
    public Location computeCollisionPoint(LaserParticle laserParticle) {
        Location to = laserParticle.getLocation();
        Location from = laserParticle.getPreviousLocation();
        // With no previous move, the particle's own location is returned.
        if (from == null) {
            return to.clone();
        }
        Vector start = from.toVector();
        Vector move = to.toVector().subtract(start);
        // For each axis, the move's fraction t (0 to 1) is computed where it crosses the block's
        // two faces. The entry point is the largest near crossing, and the exit the smallest far
        // crossing.
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] delta = {move.getX(), move.getY(), move.getZ()};
        double[] min = {componentLocation.getBlockX(), componentLocation.getBlockY(), componentLocation.getBlockZ()};
        double enter = 0;
        double exit = 1;
        for (int axis = 0; axis < 3; axis++) {
            // A move parallel to an axis must already lie between that axis's faces, or it misses
            // the block.
            if (Math.abs(delta[axis]) < 1e-12) {
                if (origin[axis] < min[axis] || origin[axis] > min[axis] + 1) {
                    return to.clone();
                }
                continue;
            }
            double t1 = (min[axis] - origin[axis]) / delta[axis];
            double t2 = (min[axis] + 1 - origin[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
        }
        // If entry comes after exit, the move does not cross the block.
        if (enter > exit) {
            return to.clone();
        }
        // Moving along x only from 4.5 to 5.5 into block x 5 gives t1 = 0.5 and t2 = 1.5, so the
        // move enters at x 5.0. A move that starts inside the block has enter 0 and returns its
        // start.
        return from.clone().add(move.multiply(enter));
    }

    /**
     * Returns where a laser particle's last move enters the ball of the given radius around the
     * component's item centre.
     *
     * @param laserParticle the particle that hit the component
     * @param radius        the radius of the ball, in blocks
     * @return a new location, or null if the move misses the ball
     */
    protected Location computeBallCollisionPoint(LaserParticle laserParticle, double radius) {
        Location previous = laserParticle.getPreviousLocation();
        if (previous == null) {
            return null;
        }
        // The direction is normalised, so the distance below is in blocks.
        Vector direction = laserParticle.getDirection().clone().normalize();
        Vector fromCenter = previous.toVector().subtract(getASHeadCenterLocation().toVector());
        // With a unit direction, |start + t·direction − centre|² = radius² becomes t² + 2bt + c =
        // 0, so t = −b ± √(b² − c).
        double b = direction.dot(fromCenter);
        double c = fromCenter.lengthSquared() - radius * radius;
        double discriminant = b * b - c;
        // A negative discriminant means the line misses the ball.
        if (discriminant < 0) {
            return null;
        }
        // The nearer crossing; a move that starts inside the ball meets it where it starts.
        double distance = Math.max(0, -b - Math.sqrt(discriminant));
        // For example, starting 3 blocks from the centre and heading straight at it with radius
        // 0.5: b = −3, c = 8.75, and the distance is 2.5.
        return previous.clone().add(direction.multiply(distance));
    }

    /**
     * @return where the component's item is centred
     */
    public Location getASHeadCenterLocation() {
        // This is the block centre, whatever the face.
        return getDefaultArmorStandBaseLocation(componentLocation, componentFace);
    }
}
