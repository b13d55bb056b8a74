package eu.jaltano.component.laserreceiver.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.laserreceiver.LaserReceiver;

import org.bukkit.event.HandlerList;

/**
 * Event triggered when a Laser Receiver is deactivated.
 */
public class LaserReceiverDeactivationEvent extends AAfterActionEvent implements IComponentLEEvent {

    /** The handlers. */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Gets the handler list.
     *
     * @return the handler list
     */
    public static HandlerList getHandlerList() {
        // Each event class keeps its own static list, so activation listeners never receive
        // deactivation events.
        return HANDLERS;
    }

    /**
     * Gets the handlers.
     *
     * @return the handlers
     */
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /** The Laser Receiver associated with this event. */
    private final LaserReceiver component;

    /**
     * Instantiates a new event.
     *
     * @param component the component
     */
    public LaserReceiverDeactivationEvent(LaserReceiver component) {
        // Holds the receiver that has just turned off.
        this.component = component;
    }

    /**
     * Gets the component.
     *
     * @return the component
     */
    @Override
    public LaserReceiver getComponent() {
        return component;
    }

}
