package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import org.bukkit.event.HandlerList;

/**
 * An Event which raises after AR spheres resizing from an area changed.
 */
public class AreaARSpheresResizingToggleEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * the area on which the AR spheres resizing value changed
     */
    private final Area area;
    /**
     * the old value of the AR spheres resizing
     */
    private final boolean oldValue;
    /**
     * the new value of the AR spheres resizing
     */
    private final boolean newValue;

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
        // Returns the same static list as getHandlerList, so every instance shares one set of
        // listeners.
        return HANDLERS;
    }

    /**
     * Constructor.
     *
     * @param area the area on which the AR spheres resizing value changed.
     * @param oldValue the old value of the AR spheres resizing.
     * @param newValue the new value of the AR spheres resizing.
     */
    public AreaARSpheresResizingToggleEvent(Area area, boolean oldValue, boolean newValue) {
        // The area is stored as passed and returned as is by getArea.
        this.area = area;
        this.oldValue = oldValue;
        // Old and new values are stored as given; nothing here checks that they differ.
        this.newValue = newValue;
    }

    @Override
    public Area getArea() {
        return area;
    }

    /**
     * Returns true if the old value of the AR spheres resizing is true.
     *
     * @return true if the old value of the AR spheres resizing is true.
     */
    public boolean getOldValue() {
        return oldValue;
    }

    /**
     * Returns true if the new value of the AR spheres resizing is true.
     *
     * @return true if the new value of the AR spheres resizing is true.
     */
    public boolean getNewValue() {
        return newValue;
    }

}
