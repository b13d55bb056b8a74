/*
 * Bukkit event carrying a newly created sync together with the two components it links. Bukkit
 * requires each event class to expose a static getHandlerList. getHandlers returns that same
 * static HANDLERS instance, so every instance of this event shares one listener list.
 */
package eu.jaltano.component.sync.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.sync.ComponentSync;

import org.bukkit.event.HandlerList;

public class ComponentSyncCreatedEvent extends AAfterActionEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final ComponentSync sync;
    private final IComponent componentA;
    private final IComponent componentB;

    public ComponentSyncCreatedEvent(ComponentSync sync, IComponent componentA, IComponent componentB) {
        this.sync = sync;
        this.componentA = componentA;
        this.componentB = componentB;
    }

    public ComponentSync getSync() {
        return sync;
    }

    public IComponent getComponentA() {
        return componentA;
    }

    public IComponent getComponentB() {
        return componentB;
    }
}
