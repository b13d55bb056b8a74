package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import org.bukkit.Location;
import org.bukkit.event.HandlerList;

/**
 * An Event which raises after an area resized. It is fired AFTER the action has happened.
 */
public class AreaResizedEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Both the old and new bounds are kept, so handlers can compare the area's extent before and
     * after the resize.
     */
    private final Area area;
    private final Location oldMinLocation;
    private final Location oldMaxLocation;
    private final Location newMinLocation;
    private final Location newMaxLocation;

    /**
     * Returns this Event's Handler list.
     *
     * @return this Event's Handler list.
     */
    public static HandlerList getHandlerList() {
        // Bukkit looks up this static method to find the listeners for this event type.
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        // Returns the same static list as getHandlerList, so all instances share one set of
        // listeners.
        return HANDLERS;
    }

    /**
     * Constructor.
     * @param area The resized area.
     * @param oldMinLocation The old minimum location of the area.
     * @param oldMaxLocation The old maximum location of the area.
     * @param newMinLocation The new minimum location of the area.
     * @param newMaxLocation The new maximum location of the area.
     */
    public AreaResizedEvent(Area area, Location oldMinLocation, Location oldMaxLocation, Location newMinLocation, Location newMaxLocation) {
        this.area = area;
        this.oldMinLocation = oldMinLocation;
        this.oldMaxLocation = oldMaxLocation;
        this.newMinLocation = newMinLocation;
        // The locations are stored as given; nothing here checks that each min really lies below
        // its max.
        this.newMaxLocation = newMaxLocation;
    }

    @Override
    public Area getArea() {
        return area;
    }

    public Location getOldMinLocation() {
        return oldMinLocation;
    }

    public Location getOldMaxLocation() {
        return oldMaxLocation;
    }

    public Location getNewMinLocation() {
        return newMinLocation;
    }

    public Location getNewMaxLocation() {
        return newMaxLocation;
    }

}
