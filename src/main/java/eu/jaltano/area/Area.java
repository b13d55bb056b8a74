/*
 * Models a cuboid puzzle area between two corner locations, holding its play settings, its stats
 * and its components. The constructor passes both corners to the parent class and then fixes a set
 * of default rules. The component methods run one action over every component held in the
 * inherited components collection. Resizing goes through validateLocation first, so the corners
 * only change when the new bounds pass every check. Overlap tests turn the corners into an R-tree
 * rectangle, which is rebuilt from the current corners on each call.
 */
package eu.jaltano.area;

import com.github.davidmoten.rtreemulti.geometry.Rectangle;

import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.ComponentOutsideAreaException;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.area.stats.AreaStats;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;

import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Represents an area in the world which bounds are defined by two points of opposite 3D corners
 */
public final class Area extends AArea {


    /**
     * Built in the constructor once super has run, and kept for the life of this area.
     */
    private final AreaStats stats;

    /**
     * The parent constructor may throw the cross-world and too-small exceptions, and it runs
     * before any default is set. The defaults are: mirrors and concentrators may rotate on both
     * axes, laser senders and receivers may not, and spheres may not be resized. There is no
     * checkpoint, victory is detected by laser receivers, and the minimum and maximum range are 1
     * and 10.
     */
    public Area(Location minLocation, Location maxLocation) throws AreaCrossWorldsException, AreaTooSmallException {
        super(minLocation, maxLocation);
        this.stats = new AreaStats(this);

        // Set default values
        setVMirrorsRotationAllowed(true);
        setHMirrorsRotationAllowed(true);
        setHConcentratorsRotationAllowed(true);
        setVConcentratorsRotationAllowed(true);
        setHLaserSendersRotationAllowed(false);
        setVLaserSendersRotationAllowed(false);
        setHLaserReceiversRotationAllowed(false);
        setVLaserReceiversRotationAllowed(false);
        setAttractionRepulsionSpheresResizingAllowed(false);
        setAreaCheckpointLocation(null);
        setVictoryDetectionMode(DetectionMode.DETECTION_LASER_RECEIVERS);
        setMinimumRange(1);
        setMaximumRange(10);
    }


    //********************** Player Management **********************//

    /**
     * @return a set of players inside this area
     */
    @Deprecated(since = "6.24.0")
    public HashSet<Player> getPlayersInsideArea() {
        // Wraps the result of the player computing service in a new HashSet, so callers that
        // change the returned set do not change the service's data.
        return new HashSet<>(AreaPlayerComputingService.getInstance().getPlayersInsideAreaPerAreaId(areaId));
    }

    //********************** Stats **********************//

    public AreaStats getStats() {
        return stats;
    }


    //********************** Enable / Disable components **********************//

    /**
     * Starts the scheduled actions of all components
     */
    public void startScheduledActions() {
        // Each component starts its own scheduled actions; the area adds no timing or ordering of
        // its own.
        components.forEach(IComponent::startScheduledActions);
    }

    /**
     * Stops the scheduled actions of all components
     */
    public void stopScheduledActions() {
        components.forEach(IComponent::stopScheduledActions);
    }

    public void flushPendingScheduledActionDbUpdates() {
        // Each component flushes its own pending database update for scheduled actions.
        components.forEach(IComponent::flushPendingScheduledActionDbUpdate);
    }

    /**
     * Activates all components
     */
    public void activateComponents() {
        // Every component is activated first, whatever its chunk. Display updates then follow in a
        // second pass, so each shown component already has its new state.
        components.forEach(IComponent::activateComponent);
        // The block coordinate shifted right by 4 gives the chunk coordinate: block X 37 is chunk
        // 2, and block X -1 is chunk -1, because the shift rounds toward negative infinity. Only
        // components in loaded chunks are shown or updated.
        components
                .stream()
                .filter(c -> c.getComponentLocation().getWorld().isChunkLoaded(c.getComponentLocation().getBlockX() >> 4, c.getComponentLocation().getBlockZ() >> 4))
                .forEach(IComponent::showOrUpdateComponent);
    }

    /**
     * Deactivates all components
     */
    public void deactivateComponents() {
        // Deactivation uses the same two passes as activation: the state changes for all
        // components, then the display refreshes only where the chunk is loaded.
        components.forEach(IComponent::deactivateComponent);
        components
                .stream()
                .filter(c -> c.getComponentLocation().getWorld().isChunkLoaded(c.getComponentLocation().getBlockX() >> 4, c.getComponentLocation().getBlockZ() >> 4))
                .forEach(IComponent::showOrUpdateComponent);
    }

    public void validateLocation(Location minLocation, Location maxLocation) throws AreaTooSmallException, ComponentOutsideAreaException {
        // The checks run in order. Corners given the wrong way round raise an unchecked
        // IllegalArgumentException, a flat box raises AreaTooSmallException, and a component left
        // outside raises ComponentOutsideAreaException.
        if (minLocation.getX() > maxLocation.getX() || minLocation.getY() > maxLocation.getY() || minLocation.getZ() > maxLocation.getZ()) {
            throw new IllegalArgumentException("minCorner must not be greater than maxCorner on any axis: min=" + minLocation + " max=" + maxLocation);
        }
        // Check validity of the new bounds
        if (minLocation.getX() == maxLocation.getX() || minLocation.getY() == maxLocation.getY() || minLocation.getZ() == maxLocation.getZ()) {
            // Equal values on any one axis give zero thickness. For example, min Y 64 with max Y
            // 64 is rejected even when X and Z differ.
            throw new AreaTooSmallException();
        }

        // Tests each component against the proposed bounds rather than the current ones, and
        // reports one component found outside, chosen in no fixed order.
        IComponent componentOutsideArea = components.stream().filter(c -> !AArea.containsLocation(c.getComponentLocation(), minLocation, maxLocation)).findAny().orElse(null);
        if (componentOutsideArea != null) {
            throw new ComponentOutsideAreaException(componentOutsideArea);
        }
    }

    public void setLocation(Location minLocation, Location maxLocation) throws AreaTooSmallException, ComponentOutsideAreaException {
        // Validation comes before both assignments, so a failing check leaves the old corners
        // untouched and never half-updates them.
        validateLocation(minLocation, maxLocation);

        // If everything is perfect then update the location
        this.areaMinLocation = minLocation;
        this.areaMaxLocation = maxLocation;
    }

    @Override
    public String toString() {
        return "Area{"
                + "areaWorld=" + areaWorld
                + ", areaId=" + areaId
                + ", areaMinLocation=" + areaMinLocation
                + ", areaMaxLocation=" + areaMaxLocation
                + '}';
    }

    @Override
    public UUID getWorldUUID() {
        return getAreaWorld().getUID();
    }

    @Override
    public Rectangle getRectangle() {
        // Dimensions 0, 1 and 2 hold X, Y and Z. Other code reading min(i) or max(i) relies on
        // this order.
        return Rectangle.create(
                new double[]{areaMinLocation.getX(), areaMinLocation.getY(), areaMinLocation.getZ()},
                new double[]{areaMaxLocation.getX(), areaMaxLocation.getY(), areaMaxLocation.getZ()});
    }

    @Override
    public boolean intersects(IArea area) {
        // A null argument and this same instance both count as no overlap, so an area never
        // conflicts with itself when compared against a collection that holds it.
        return area != null && area != this && area.getRectangle().intersects(this.getRectangle());
    }
}
