package eu.jaltano.component.laserreceiver.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.laserreceiver.LaserReceiver;

import org.bukkit.event.HandlerList;

/**
 * Event triggered when a Laser Receiver is activated.
 */
public class LaserReceiverActivationEvent extends AAfterActionEvent implements IComponentLEEvent {

    /** The handlers. */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Gets the handler list.
     *
     * @return the handler list
     */
    public static HandlerList getHandlerList() {
        // Bukkit needs this static accessor per event class; removing it makes listener
        // registration for this event fail.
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
    public LaserReceiverActivationEvent(LaserReceiver component) {
        // The receiver is stored as given; this event and the deactivation event are separate
        // classes, so listeners subscribe to each one separately.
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
