package eu.jaltano.component.gravitationalsphere.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.component.scheduledactions.ActionCause;

import org.bukkit.event.HandlerList;

/**
 * Event triggered when the gravity strength of a GravitationalSphere is changed.
 */
public class GravitationalSphereGravityStrengthChangeEvent extends AAfterActionEvent implements IComponentLEEvent {

    /** The handlers. */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Gets the handler list.
     *
     * @return the handler list
     */
    public static HandlerList getHandlerList() {
        // Bukkit finds this static method by reflection to register listeners, so it must stay
        // static and return the same list as getHandlers.
        return HANDLERS;
    }

    /**
     * Gets the handlers.
     *
     * @return the handlers
     */
    @Override
    public HandlerList getHandlers() {
        // All instances share the one static list, so listeners registered for this event class
        // receive every instance.
        return HANDLERS;
    }

    /** The GravitationalSphere that has been modified. */
    private final GravitationalSphere gravitationalSphere;

    /** The cause of the action. */
    private final ActionCause actionCause;

    /**
     * Instantiates a new event.
     *
     * @param gravitationalSphere the sphere
     * @param actionCause the cause
     */
    public GravitationalSphereGravityStrengthChangeEvent(GravitationalSphere gravitationalSphere, ActionCause actionCause) {
        // Both values are fixed at construction; the event only reports a change that has already
        // been applied.
        this.gravitationalSphere = gravitationalSphere;
        this.actionCause = actionCause;
    }

    /**
     * Gets the component.
     *
     * @return the component
     */
    @Override
    public GravitationalSphere getComponent() {
        return gravitationalSphere;
    }

    /**
     * Gets the cause.
     *
     * @return the cause
     */
    public ActionCause getActionCause() {
        return actionCause;
    }

}
