package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import org.bukkit.event.HandlerList;

/**
 * An Event which raises after an area is deactivated. It is fired AFTER the action has happened.
 */
public class AreaDeactivatedEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Area area;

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
     *
     * @param area The deactivated area.
     */
    public AreaDeactivatedEvent(Area area) {
        this.area = area;
    }

    @Override
    public Area getArea() {
        return area;
    }

}
