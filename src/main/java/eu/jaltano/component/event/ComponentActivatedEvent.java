package eu.jaltano.component.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IComponent;

import org.bukkit.event.HandlerList;

/**
 * Aggregated component event triggered when a component is activated.
 */
public class ComponentActivatedEvent extends AAfterActionEvent implements IComponentLEEvent {

    /**
     * Bukkit finds listeners through the static getHandlerList, so this list is shared by every
     * instance of the event.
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
     * The activated component.
     */
    private final IComponent component;
    /**
     * Tells if the activation is the first since the last area activation.
     */
    private final boolean firstActivationSinceAreaActivation;

    /**
     * @param component The activated component.
     * @param firstActivationSinceAreaActivation Tells if the activation is the
     * first since the last area activation.
     */
    public ComponentActivatedEvent(IComponent component, boolean firstActivationSinceAreaActivation) {
        // Built by the aggregated producer, which fires it after each base activation event of any
        // supported component type.
        this.component = component;
        this.firstActivationSinceAreaActivation = firstActivationSinceAreaActivation;
    }

    @Override
    public IComponent getComponent() {
        return component;
    }

    /**
     * True only for the first activation of this component since its area was last activated;
     * later ones in the same session give false.
     */
    public boolean isFirstActivationSinceAreaActivation() {
        return firstActivationSinceAreaActivation;
    }

}
