/*
 * Bukkit event carrying the detection component that has just been deactivated, returned by
 * getComponent. Its one static HandlerList is returned by getHandlerList, which Bukkit reads when
 * registering listeners, and by getHandlers when an instance is fired, so each registered listener
 * receives it.
 */
package eu.jaltano.component.conditionnalwinnerblock.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IDetectionComponent;

import org.bukkit.event.HandlerList;

/**
 * Event used when a conditional component gets deactivated.
 */
public class ConditionalComponentDeactivationEvent extends AAfterActionEvent implements IComponentLEEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final IDetectionComponent component;

    public ConditionalComponentDeactivationEvent(IDetectionComponent component) {
        this.component = component;

    }

    @Override
    public IDetectionComponent getComponent() {
        return component;
    }
    

}
