package eu.jaltano.component.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.scheduledactions.ActionCause;

import org.bukkit.event.HandlerList;

/**
 * Fired after a component has turned one step.
 */
public class ComponentRotationEvent extends AAfterActionEvent implements IComponentLEEvent {

    /**
     * Bukkit needs the static getHandlerList and getHandlers to return the same per-class list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * @return the listeners of this event class
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /**
     * Returns the same static list as getHandlerList, so listeners registered for this class
     * receive every instance.
     */
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Set once by the constructor and never changed, because the event only reports a turn that
     * has already happened.
     */
    private final IRotatableComponent component;
    private final RotationType rotationType;
    private final ActionCause actionCause;

    /**
     * @param component    the turned component
     * @param rotationType the way it turned
     * @param actionCause  why it turned
     */
    public ComponentRotationEvent(IRotatableComponent component, RotationType rotationType, ActionCause actionCause) {
        this.component = component;
        this.rotationType = rotationType;
        this.actionCause = actionCause;
    }

    @Override
    public IRotatableComponent getComponent() {
        return component;
    }

    /**
     * @return the way the component turned
     */
    public RotationType getRotationType() {
        return rotationType;
    }

    /**
     * @return why the component turned
     */
    public ActionCause getActionCause() {
        return actionCause;
    }
}
