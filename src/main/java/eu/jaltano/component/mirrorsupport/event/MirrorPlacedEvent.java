/*
 * Bukkit event that reports a mirror being placed on a mirror container, along with the mirror's
 * color and the action cause. The constructor sets each value once into a final field, and the
 * getters only return them. Listeners are found through the static HandlerList.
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
 * This event is fired when a mirror is placed on an {@link IMirrorContainer}.
 */
public class MirrorPlacedEvent extends AAfterActionEvent implements IComponentLEEvent {

    /**
     * One HandlerList is shared by all instances, because Bukkit looks up listeners through the
     * static getHandlerList. getHandlers must return this same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final IMirrorContainer component;
    private final LasersColor color;
    private final ActionCause actionCause;

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public MirrorPlacedEvent(IMirrorContainer component, LasersColor color, ActionCause actionCause) {
        this.component = component;
        this.color = color;
        this.actionCause = actionCause;
    }

    public IMirrorContainer getMirrorContainer() {
        return component;
    }

    /**
     * Returns the same container as getMirrorContainer, widened to IComponent, to satisfy the
     * overridden getComponent used for component-level event handling.
     */
    @Override
    public IComponent getComponent() {
        return component;
    }

    public LasersColor getColor() {
        return color;
    }

    public ActionCause getActionCause() {
        return actionCause;
    }
}
