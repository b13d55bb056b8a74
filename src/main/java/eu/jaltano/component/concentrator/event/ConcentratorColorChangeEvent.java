/*
 * Bukkit event carrying the Concentrator whose colour changed, returned by getComponent. The
 * single static HandlerList is what Bukkit reads through getHandlerList to register listeners. The
 * same list is returned by getHandlers when the event is fired.
 */
package eu.jaltano.component.concentrator.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.concentrator.Concentrator;

import org.bukkit.event.HandlerList;

/**
 * Event used when a concentrator color changes.
 */
public class ConcentratorColorChangeEvent extends AAfterActionEvent implements IComponentLEEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final Concentrator concentrator;

    public ConcentratorColorChangeEvent(Concentrator concentrator) {
        this.concentrator = concentrator;
    }

    @Override
    public Concentrator getComponent() {
        return concentrator;
    }

}
