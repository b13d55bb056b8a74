package eu.jaltano.component.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IComponent;

import org.bukkit.event.HandlerList;

/**
 * Aggregated component event triggered when a component is deactivated.
 */
public class ComponentDeactivatedEvent extends AAfterActionEvent implements IComponentLEEvent {

    /**
     * Shared by every instance; Bukkit reads it through the static getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * @return the list of listeners for this event type.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * The deactivated component.
     */
    private final IComponent component;
    /**
     * Tells if the deactivation is the first since the last area activation.
     */
    private final boolean firstDeactivationSinceAreaActivation;

    /**
     * The flag is true only for the first deactivation of this component since its area was last
     * activated.
     */
    public ComponentDeactivatedEvent(IComponent component, boolean firstDeactivationSinceAreaActivation) {
        this.component = component;
        this.firstDeactivationSinceAreaActivation = firstDeactivationSinceAreaActivation;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    public boolean isFirstDeactivationSinceAreaActivation() {
        return firstDeactivationSinceAreaActivation;
    }

}
