/*
 * Bukkit event that reports a mirror being removed from a mirror container. It carries the color
 * of the mirror that was taken off and the action cause. Each value is set once in the constructor
 * into a final field and is only read back by the getters. It matches the placement event field
 * for field, so listeners can handle both the same way.
 */
package eu.jaltano.component.mirrorsupport.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.IMirrorContainer;
import eu.jaltano.component.scheduledactions.ActionCause;

import org.bukkit.event.HandlerList;

/**
 * This event is fired when a mirror is removed from an {@link IMirrorContainer}.
 * It carries the color of the removed mirror.
 */
public class MirrorRemovedEvent extends AAfterActionEvent implements IComponentLEEvent {

    /**
     * A single static HandlerList is shared by every instance. Bukkit calls getHandlerList to
     * register listeners, so getHandlers must hand back this same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final IMirrorContainer component;
    private final LasersColor removedColor;
    private final ActionCause actionCause;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public MirrorRemovedEvent(IMirrorContainer component, LasersColor removedColor, ActionCause actionCause) {
        this.component = component;
        this.removedColor = removedColor;
        this.actionCause = actionCause;
    }

    public IMirrorContainer getMirrorContainer() {
        return component;
    }

    /**
     * Returns the same object as getMirrorContainer, typed as IComponent, so code written against
     * the overridden getComponent sees the container.
     */
    @Override
    public IComponent getComponent() {
        return component;
    }

    /**
     * Gives the color of the removed mirror as passed to the constructor, not the container's
     * current state.
     */
    public LasersColor getRemovedColor() {
        return removedColor;
    }

    public ActionCause getActionCause() {
        return actionCause;
    }
}
