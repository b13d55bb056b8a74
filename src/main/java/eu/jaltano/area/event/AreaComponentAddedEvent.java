package eu.jaltano.area.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.IComponent;

import org.bukkit.event.HandlerList;

/**
 * Called after a Component is added to an area.
 */
public class AreaComponentAddedEvent extends AAfterActionEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * The component which has been added.
     */
    private final IComponent component;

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
     * @param component the component which has been added.
     */
    public AreaComponentAddedEvent(IComponent component) {
        super();
        // Only the component is held; unlike the area events, this class does not implement
        // IAreaEvent.
        this.component = component;
    }

    /**
     * Returns the component which has been added.
     *
     * @return the component which has been added.
     */
    public IComponent getComponent() {
        return component;
    }

}
