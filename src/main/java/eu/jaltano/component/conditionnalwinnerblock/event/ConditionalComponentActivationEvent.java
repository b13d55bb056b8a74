/*
 * Bukkit event carrying the detection component that has just been activated, returned by
 * getComponent. One static HandlerList serves both getHandlerList, which Bukkit uses to register
 * listeners for this type, and getHandlers, used when an instance is called, so those listeners
 * see each instance.
 */
package eu.jaltano.component.conditionnalwinnerblock.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IDetectionComponent;

import org.bukkit.event.HandlerList;

/**
 * Event used when a conditional component gets activated.
 */
public class ConditionalComponentActivationEvent extends AAfterActionEvent implements IComponentLEEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final IDetectionComponent component;

    public ConditionalComponentActivationEvent(IDetectionComponent component) {
        this.component = component;

    }

    @Override
    public IDetectionComponent getComponent() {
        return component;
    }

}
