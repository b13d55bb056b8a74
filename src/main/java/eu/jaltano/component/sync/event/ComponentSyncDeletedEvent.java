/*
 * Bukkit event carrying the sync that was deleted, without any component references. The static
 * getHandlerList and getHandlers both return one shared HandlerList, as Bukkit requires for each
 * event class.
 */
package eu.jaltano.component.sync.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.sync.ComponentSync;

import org.bukkit.event.HandlerList;

public class ComponentSyncDeletedEvent extends AAfterActionEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final ComponentSync sync;

    public ComponentSyncDeletedEvent(ComponentSync sync) {
        this.sync = sync;
    }

    public ComponentSync getSync() {
        return sync;
    }
}
