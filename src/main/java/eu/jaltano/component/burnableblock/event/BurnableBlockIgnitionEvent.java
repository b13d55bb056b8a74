package eu.jaltano.component.burnableblock.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.burnableblock.BurnableBlock;

import org.bukkit.event.HandlerList;

/**
 * Fired once a burnable block has caught fire from a laser of its colour and starts melting.
 */
public class BurnableBlockIgnitionEvent extends AAfterActionEvent implements IComponentLEEvent {

    /**
     * A single list is shared by every instance of this event class.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Bukkit looks this static accessor up to register the listeners of this event class.
     *
     * @return the handler list of this event class
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        // Must return the same static list that getHandlerList returns.
        return HANDLERS;
    }

    private final BurnableBlock component;

    /**
     * @param component the burnable block that has just been ignited
     */
    public BurnableBlockIgnitionEvent(BurnableBlock component) {
        this.component = component;
    }

    /**
     * @return the ignited burnable block
     */
    @Override
    public BurnableBlock getComponent() {
        return component;
    }
}
