package eu.jaltano.area;

import eu.jaltano.area.event.AreaARSpheresResizingToggleEvent;
import eu.jaltano.area.event.AreaComponentAddedEvent;
import eu.jaltano.area.event.AreaComponentRemovedEvent;
import eu.jaltano.area.event.AreaHConcentratorsRotationToggleEvent;
import eu.jaltano.area.event.AreaHLaserReceiversRotationToggleEvent;
import eu.jaltano.area.event.AreaHLaserSendersRotationToggleEvent;
import eu.jaltano.area.event.AreaHMirrorsRotationToggleEvent;
import eu.jaltano.area.event.AreaVConcentratorsRotationToggleEvent;
import eu.jaltano.area.event.AreaVLaserReceiversRotationToggleEvent;
import eu.jaltano.area.event.AreaVLaserSendersRotationToggleEvent;
import eu.jaltano.area.event.AreaVMirrorsRotationToggleEvent;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.area.service.area.AreaRedstoneService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * The state of an area: its id, world and bounds, its components and victory areas, its victory
 * settings, its rotation and resizing permissions, its checkpoint and its activation.
 *
 * <p>The setters of the permissions and the component add and remove calls fire their area events
 * only once the area is live (registered as the loaded area of its id), so building or loading an
 * area fires nothing.</p>
 */
public abstract class AArea implements IArea {

    /**
     * Custom name of the armor stands that show components.
     */
    private static final String COMPONENT_ARMOR_STAND_NAME = "jaltano-as";

    /**
     * Margin around the bounds where component armor stands may stand (they sit below their block).
     */
    private static final double ARMOR_STAND_MARGIN = 2.0;

    /**
     * Database id, null until the area is saved.
     */
    protected Integer areaId;

    /**
     * The world of both corners.
     */
    protected World areaWorld;

    /**
     * Minimum corner (smallest x, y and z).
     */
    protected Location areaMinLocation;

    /**
     * Maximum corner (largest x, y and z).
     */
    protected Location areaMaxLocation;

    /**
     * Components of the area, in insertion order.
     */
    protected final Set<IComponent> components = new LinkedHashSet<>();

    /**
     * Victory areas in insertion order. Duplicates and overlaps are kept, unlike components.
     */
    private final List<VictoryArea> victoryAreas = new ArrayList<>();

    /**
     * A timestamp of 0 or less means no start time, and the elapsed time then reads 0.
     */
    private boolean activated = false;
    private long activationTimestampMs = 0L;

    /**
     * Rotation and resizing permissions start false, while component information starts enabled.
     */
    private boolean vMirrorsRotationAllowed;
    private boolean hMirrorsRotationAllowed;
    private boolean vConcentratorsRotationAllowed;
    private boolean hConcentratorsRotationAllowed;
    private boolean vLaserSendersRotationAllowed;
    private boolean hLaserSendersRotationAllowed;
    private boolean vLaserReceiversRotationAllowed;
    private boolean hLaserReceiversRotationAllowed;
    private boolean attractionRepulsionSpheresResizingAllowed;
    private boolean componentInfoEnabled = true;

    private Location areaCheckpointLocation;

    /**
     * Null until set. The two ranges start at 0.
     */
    private DetectionMode victoryDetectionMode;
    private int minimumRange;
    private int maximumRange;
    /**
     * -1 means no target component.
     */
    private int targetActivableComponentId = -1;
    private boolean targetActivableInverted = false;
    /**
     * Both delays start at 0.
     */
    private int minConditionMetTicks = 0;
    private int minStateHoldTicks = 0;

    /**
     * Builds an area from two opposite corners given in any order.
     *
     * @param firstCorner  a corner
     * @param secondCorner the opposite corner
     * @throws AreaCrossWorldsException if the corners are in different worlds
     * @throws AreaTooSmallException    if the box is flat on an axis
     */
    protected AArea(Location firstCorner, Location secondCorner) throws AreaCrossWorldsException, AreaTooSmallException {
        // Worlds are compared by UID. Two corners without a world pass this check and give an area
        // without a world.
        if (!isSameWorld(firstCorner.getWorld(), secondCorner.getWorld())) {
            throw new AreaCrossWorldsException();
        }
        this.areaWorld = firstCorner.getWorld();
        // Each axis is sorted on its own, so any two opposite corners work. For example, (5, 10,
        // -3) and (1, 12, 4) give min (1, 10, -3) and max (5, 12, 4).
        this.areaMinLocation = new Location(areaWorld,
                Math.min(firstCorner.getX(), secondCorner.getX()),
                Math.min(firstCorner.getY(), secondCorner.getY()),
                Math.min(firstCorner.getZ(), secondCorner.getZ()));
        this.areaMaxLocation = new Location(areaWorld,
                Math.max(firstCorner.getX(), secondCorner.getX()),
                Math.max(firstCorner.getY(), secondCorner.getY()),
                Math.max(firstCorner.getZ(), secondCorner.getZ()));
        // Exact equality on any axis makes a flat box, so corners (0, 64, 0) and (10, 64, 10) are
        // rejected.
        if (areaMinLocation.getX() == areaMaxLocation.getX()
                || areaMinLocation.getY() == areaMaxLocation.getY()
                || areaMinLocation.getZ() == areaMaxLocation.getZ()) {
            throw new AreaTooSmallException();
        }
    }

    /**
     * Tells whether a location lies in the box of two ordered corners, bounds included. A location
     * in another world than the corners is outside.
     *
     * @param location the location to test
     * @param min      the minimum corner
     * @param max      the maximum corner
     * @return true if the location is inside
     */
    public static boolean containsLocation(Location location, Location min, Location max) {
        // Worlds are only compared when both are known. A location or corner without a world is
        // tested on its coordinates alone.
        if (location.getWorld() != null && min.getWorld() != null && !isSameWorld(location.getWorld(), min.getWorld())) {
            return false;
        }
        // Both ends are inclusive. With x from 0 to 10, x = 10.0 is inside and x = 10.5 is
        // outside.
        return location.getX() >= min.getX() && location.getX() <= max.getX()
                && location.getY() >= min.getY() && location.getY() <= max.getY()
                && location.getZ() >= min.getZ() && location.getZ() <= max.getZ();
    }

    /**
     * Two worlds are the same when both are null or their UIDs are equal.
     */
    private static boolean isSameWorld(World first, World second) {
        // Both null counts as the same world, and exactly one null counts as different.
        if (first == null || second == null) {
            return first == second;
        }
        // UIDs are compared rather than references, so two World objects for the same world match.
        return first.getUID().equals(second.getUID());
    }

    /**
     * @param location the location to test
     * @return true if the location lies in this area, bounds included
     */
    public boolean containsLocation(Location location) {
        return containsLocation(location, areaMinLocation, areaMaxLocation);
    }

    /**
     * True once the area is the loaded area registered under its id, so that events describe real
     * changes and not the building or loading of the area.
     */
    private boolean isLive() {
        // An unsaved area counts as not live. So does an id with no registered area, or a
        // different instance registered under the same id.
        return areaId != null && AreaManager.getInstance().findUnloadedAreaByAreaId(areaId)
                .map(unloadedArea -> unloadedArea.getLoadedArea() == this)
                .orElse(false);
    }

    /**
     * Every area event goes through here, so nothing fires while the area is built or loaded.
     */
    private void callEventIfLive(Event event) {
        if (isLive()) {
            Bukkit.getPluginManager().callEvent(event);
        }
    }

    //********************** Identity and bounds **********************//

    @Override
    public Integer getAreaId() {
        return areaId;
    }

    /**
     * @param areaId the database id of the area
     */
    public void setAreaId(int areaId) {
        // Takes an int, so the id can be set but never reset to null here.
        this.areaId = areaId;
    }

    /**
     * @return the world of the area
     */
    public World getAreaWorld() {
        return areaWorld;
    }

    /**
     * @return the minimum corner
     */
    public Location getAreaMinLocation() {
        // Returns the stored corner itself, so moving it moves the area's bound.
        return areaMinLocation;
    }

    /**
     * @return the maximum corner
     */
    public Location getAreaMaxLocation() {
        return areaMaxLocation;
    }

    @Override
    public Location getAreaCenterLocation() {
        // Midpoint of each axis. For example, min (0, 60, 0) and max (10, 70, 20) give (5, 65,
        // 10).
        return new Location(areaWorld,
                (areaMinLocation.getX() + areaMaxLocation.getX()) / 2,
                (areaMinLocation.getY() + areaMaxLocation.getY()) / 2,
                (areaMinLocation.getZ() + areaMaxLocation.getZ()) / 2);
    }

    @Override
    public double getMinX() {
        return areaMinLocation.getX();
    }

    @Override
    public double getMinY() {
        return areaMinLocation.getY();
    }

    @Override
    public double getMinZ() {
        return areaMinLocation.getZ();
    }

    @Override
    public double getMaxX() {
        return areaMaxLocation.getX();
    }

    @Override
    public double getMaxY() {
        return areaMaxLocation.getY();
    }

    @Override
    public double getMaxZ() {
        return areaMaxLocation.getZ();
    }

    @Override
    public Optional<Location> getMinLocation() {
        // A copy, so callers cannot move the bound. It is never empty here.
        return Optional.of(areaMinLocation.clone());
    }

    @Override
    public Optional<Location> getMaxLocation() {
        return Optional.of(areaMaxLocation.clone());
    }

    //********************** Activation **********************//

    /**
     * @return true while the area is activated
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * @param activated whether the area is activated
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * @param activationTimestampMs the time of the activation, in milliseconds since the epoch
     */
    public void setActivationTimestampMs(long activationTimestampMs) {
        this.activationTimestampMs = activationTimestampMs;
    }

    /**
     * Restarts the time since activation from now.
     */
    public void resetActivationTimestamp() {
        this.activationTimestampMs = System.currentTimeMillis();
    }

    /**
     * @return the whole seconds since the activation, 0 when the area is not activated
     */
    public int getTimeSinceActivationSeconds() {
        // An area that is not activated, or whose timestamp was never set, reads 0.
        if (!activated || activationTimestampMs <= 0) {
            return 0;
        }
        // A timestamp in the future gives 0 rather than a negative count. The division truncates,
        // so 2,500 ms reads 2.
        return (int) Math.max(0, (System.currentTimeMillis() - activationTimestampMs) / 1000);
    }

    /**
     * Removes the component armor stands standing in or just around the area, except those that
     * belong to a component of another area; the components show them again when activated.
     */
    public void removeAllAmorStands() {
        // The search box is widened by the margin on every side, so min (0, 60, 0) becomes (-2,
        // 58, -2).
        Location min = areaMinLocation.clone().subtract(ARMOR_STAND_MARGIN, ARMOR_STAND_MARGIN, ARMOR_STAND_MARGIN);
        Location max = areaMaxLocation.clone().add(ARMOR_STAND_MARGIN, ARMOR_STAND_MARGIN, ARMOR_STAND_MARGIN);
        AreaComponentManager componentManager = AreaComponentManager.getInstance();
        // Every entity of the world is scanned. The filters below keep only named component stands
        // inside the widened box.
        for (Entity entity : areaWorld.getEntities()) {
            if (!(entity instanceof ArmorStand) || !COMPONENT_ARMOR_STAND_NAME.equals(entity.getCustomName())
                    || !containsLocation(entity.getLocation(), min, max)) {
                continue;
            }
            IComponent owner = componentManager.findComponentByEntityUUID(entity.getUniqueId());
            // A stand with no registered owner is removed too. A stand owned by a component of
            // another area is kept, since the margin can reach into a neighbouring area.
            if (owner == null || owner.getArea() == this) {
                // Both the registration and the entity go, so the manager keeps no entry for a
                // removed stand.
                componentManager.removeEntity(entity.getUniqueId());
                entity.remove();
            }
        }
    }

    //********************** Components **********************//

    /**
     * @return the components of the area (the live set)
     */
    public Set<IComponent> getComponents() {
        // Changing this set directly skips activation, database calls and events.
        return components;
    }

    /**
     * @param componentType the type wanted
     * @return the components of the area of that type
     */
    public Set<IComponent> getComponents(ComponentType componentType) {
        // A new set in the area's order, so changes to it do not touch the area.
        return components.stream()
                .filter(component -> component.getComponentType() == componentType)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * @param componentId a component id
     * @return the component of the area with that id, null if none
     */
    public IComponent getComponent(int componentId) {
        // Ids are compared with ==, and the first match in insertion order is returned.
        return components.stream()
                .filter(component -> component.getComponentId() == componentId)
                .findFirst()
                .orElse(null);
    }

    /**
     * @param location a location
     * @return the component of the area placed on the block of that location, null if none
     */
    public IComponent getComponentFromLocation(Location location) {
        return components.stream()
                .filter(component -> {
                    Location componentLocation = component.getComponentLocation();
                    // Block coordinates are compared, so any point inside the component's block
                    // matches. The world is checked last.
                    return componentLocation.getBlockX() == location.getBlockX()
                            && componentLocation.getBlockY() == location.getBlockY()
                            && componentLocation.getBlockZ() == location.getBlockZ()
                            && isSameWorld(componentLocation.getWorld(), location.getWorld());
                })
                .findFirst()
                .orElse(null);
    }

    /**
     * Adds a component already stored in the database (loading).
     *
     * @param component the component
     */
    public void addComponent(IComponent component) {
        // No database call is made here, since the component is expected to be stored already.
        addComponent(component, false);
    }

    /**
     * Adds a component to the area. In an activated area the component is activated and shown. On
     * a live area, {@link AreaComponentAddedEvent} is fired.
     *
     * @param component        the component
     * @param createInDatabase true to store the component in the database first
     */
    public void addComponent(IComponent component, boolean createInDatabase) {
        // The row is created before the set check, so it is created even when the component is
        // already in the area.
        if (createInDatabase) {
            component.dbCreate();
        }
        // A component already in the set (by equals) changes nothing further: it gets no second
        // activation and no event.
        if (!components.add(component)) {
            return;
        }
        // In an area that is not activated, the component is only added. It is neither activated
        // nor shown here.
        if (activated) {
            component.activateComponent();
            component.showOrUpdateComponent();
        }
        // The event fires last, once the component is in the set and, when needed, activated and
        // shown.
        callEventIfLive(new AreaComponentAddedEvent(component));
    }

    /**
     * Removes a component from the area and deletes it (its display and its database row). On a
     * live area, {@link AreaComponentRemovedEvent} is fired. A component not in the area is left
     * alone.
     *
     * @param component the component
     */
    public void removeComponent(IComponent component) {
        // Only a component that was in the set is deleted and reported.
        if (!components.remove(component)) {
            return;
        }
        // The component is deleted before the event, so listeners get a component already out of
        // the area and deleted.
        component.deleteComponent();
        callEventIfLive(new AreaComponentRemovedEvent(component));
    }

    /**
     * Powers or unpowers the redstone around a component location of this area.
     *
     * @param location the component location
     * @param powered  true to power
     */
    public void setPower(Location location, boolean powered) {
        // The area id goes with the call. It is null until the area is saved.
        AreaRedstoneService.getInstance().setPowered(location, powered, areaId);
    }

    //********************** Victory areas **********************//

    /**
     * @return the victory areas (the live list)
     */
    public List<VictoryArea> getVictoryAreas() {
        // Changes to this list act on the area directly.
        return victoryAreas;
    }

    /**
     * @param victoryArea the victory area to add
     */
    public void addVictoryArea(VictoryArea victoryArea) {
        victoryAreas.add(victoryArea);
    }

    /**
     * Removes every victory area.
     */
    public void deleteVictoryAreas() {
        victoryAreas.clear();
    }

    //********************** Rotation and resizing permissions **********************//

    /**
     * @return true if players may rotate mirrors vertically
     */
    public boolean isVMirrorsRotationAllowed() {
        return vMirrorsRotationAllowed;
    }

    /**
     * @param allowed whether players may rotate mirrors vertically
     */
    public void setVMirrorsRotationAllowed(boolean allowed) {
        // Every permission setter follows this pattern. The field is set first so listeners read
        // the new value, and the event fires only on a real change of a live area. The cast
        // requires this object to be an Area.
        boolean oldValue = vMirrorsRotationAllowed;
        vMirrorsRotationAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaVMirrorsRotationToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may rotate mirrors horizontally
     */
    public boolean isHMirrorsRotationAllowed() {
        return hMirrorsRotationAllowed;
    }

    /**
     * @param allowed whether players may rotate mirrors horizontally
     */
    public void setHMirrorsRotationAllowed(boolean allowed) {
        boolean oldValue = hMirrorsRotationAllowed;
        hMirrorsRotationAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaHMirrorsRotationToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may rotate concentrators vertically
     */
    public boolean isVConcentratorsRotationAllowed() {
        return vConcentratorsRotationAllowed;
    }

    /**
     * @param allowed whether players may rotate concentrators vertically
     */
    public void setVConcentratorsRotationAllowed(boolean allowed) {
        boolean oldValue = vConcentratorsRotationAllowed;
        vConcentratorsRotationAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaVConcentratorsRotationToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may rotate concentrators horizontally
     */
    public boolean isHConcentratorsRotationAllowed() {
        return hConcentratorsRotationAllowed;
    }

    /**
     * @param allowed whether players may rotate concentrators horizontally
     */
    public void setHConcentratorsRotationAllowed(boolean allowed) {
        boolean oldValue = hConcentratorsRotationAllowed;
        hConcentratorsRotationAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaHConcentratorsRotationToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may rotate laser senders vertically
     */
    public boolean isVLaserSendersRotationAllowed() {
        return vLaserSendersRotationAllowed;
    }

    /**
     * @param allowed whether players may rotate laser senders vertically
     */
    public void setVLaserSendersRotationAllowed(boolean allowed) {
        boolean oldValue = vLaserSendersRotationAllowed;
        vLaserSendersRotationAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaVLaserSendersRotationToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may rotate laser senders horizontally
     */
    public boolean isHLaserSendersRotationAllowed() {
        return hLaserSendersRotationAllowed;
    }

    /**
     * @param allowed whether players may rotate laser senders horizontally
     */
    public void setHLaserSendersRotationAllowed(boolean allowed) {
        boolean oldValue = hLaserSendersRotationAllowed;
        hLaserSendersRotationAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaHLaserSendersRotationToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may rotate laser receivers vertically
     */
    public boolean isVLaserReceiversRotationAllowed() {
        return vLaserReceiversRotationAllowed;
    }

    /**
     * @param allowed whether players may rotate laser receivers vertically
     */
    public void setVLaserReceiversRotationAllowed(boolean allowed) {
        boolean oldValue = vLaserReceiversRotationAllowed;
        vLaserReceiversRotationAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaVLaserReceiversRotationToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may rotate laser receivers horizontally
     */
    public boolean isHLaserReceiversRotationAllowed() {
        return hLaserReceiversRotationAllowed;
    }

    /**
     * @param allowed whether players may rotate laser receivers horizontally
     */
    public void setHLaserReceiversRotationAllowed(boolean allowed) {
        boolean oldValue = hLaserReceiversRotationAllowed;
        hLaserReceiversRotationAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaHLaserReceiversRotationToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may resize attraction and repulsion spheres
     */
    public boolean isAttractionRepulsionSpheresResizingAllowed() {
        return attractionRepulsionSpheresResizingAllowed;
    }

    /**
     * @param allowed whether players may resize attraction and repulsion spheres
     */
    public void setAttractionRepulsionSpheresResizingAllowed(boolean allowed) {
        boolean oldValue = attractionRepulsionSpheresResizingAllowed;
        attractionRepulsionSpheresResizingAllowed = allowed;
        if (oldValue != allowed) {
            callEventIfLive(new AreaARSpheresResizingToggleEvent((Area) this, oldValue, allowed));
        }
    }

    /**
     * @return true if players may ask for component information in this area
     */
    public boolean isComponentInfoEnabled() {
        return componentInfoEnabled;
    }

    /**
     * @param componentInfoEnabled whether players may ask for component information
     */
    public void setComponentInfoEnabled(boolean componentInfoEnabled) {
        // Unlike the permission setters, this setter fires no event.
        this.componentInfoEnabled = componentInfoEnabled;
    }

    //********************** Checkpoint **********************//

    /**
     * @return the checkpoint of the area, null if none
     */
    public Location getAreaCheckpointLocation() {
        return areaCheckpointLocation;
    }

    /**
     * @param areaCheckpointLocation the checkpoint, null for none
     */
    public void setAreaCheckpointLocation(Location areaCheckpointLocation) {
        // Stored as given, not copied.
        this.areaCheckpointLocation = areaCheckpointLocation;
    }

    //********************** Victory settings **********************//

    /**
     * @return how the victory is detected
     */
    public DetectionMode getVictoryDetectionMode() {
        return victoryDetectionMode;
    }

    /**
     * @param victoryDetectionMode how the victory is detected
     */
    public void setVictoryDetectionMode(DetectionMode victoryDetectionMode) {
        this.victoryDetectionMode = victoryDetectionMode;
    }

    /**
     * @return the lowest count that wins
     */
    public int getMinimumRange() {
        return minimumRange;
    }

    /**
     * @param minimumRange the lowest count that wins
     */
    public void setMinimumRange(int minimumRange) {
        this.minimumRange = minimumRange;
    }

    /**
     * @return the highest count that wins, Integer.MAX_VALUE for no limit
     */
    public int getMaximumRange() {
        return maximumRange;
    }

    /**
     * @param maximumRange the highest count that wins, Integer.MAX_VALUE for no limit
     */
    public void setMaximumRange(int maximumRange) {
        this.maximumRange = maximumRange;
    }

    /**
     * @return the id of the component whose state wins, -1 for none
     */
    public int getTargetActivableComponentId() {
        return targetActivableComponentId;
    }

    /**
     * @param targetActivableComponentId the id of the component whose state wins, -1 for none
     */
    public void setTargetActivableComponentId(int targetActivableComponentId) {
        this.targetActivableComponentId = targetActivableComponentId;
    }

    /**
     * @return true if the target component wins when deactivated
     */
    public boolean isTargetActivableInverted() {
        return targetActivableInverted;
    }

    /**
     * @param targetActivableInverted whether the target component wins when deactivated
     */
    public void setTargetActivableInverted(boolean targetActivableInverted) {
        this.targetActivableInverted = targetActivableInverted;
    }

    /**
     * @return the victory checks the conditions must hold for before they count
     */
    public int getMinConditionMetTicks() {
        return minConditionMetTicks;
    }

    /**
     * @param minConditionMetTicks the victory checks the conditions must hold for before they count
     */
    public void setMinConditionMetTicks(int minConditionMetTicks) {
        this.minConditionMetTicks = minConditionMetTicks;
    }

    /**
     * @return the ticks a victory state is kept before it may flip
     */
    public int getMinStateHoldTicks() {
        return minStateHoldTicks;
    }

    /**
     * @param minStateHoldTicks the ticks a victory state is kept before it may flip
     */
    public void setMinStateHoldTicks(int minStateHoldTicks) {
        this.minStateHoldTicks = minStateHoldTicks;
    }
}
