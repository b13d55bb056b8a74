/*
 * Bukkit event fired by CubePressurePlate.setActivated when a plate becomes pressed. It is fired
 * after the flag, the redraw, the sound and the power change, and it carries the plate. The static
 * HandlerList and getHandlerList follow the pattern Bukkit requires of every event class.
 */
package eu.jaltano.component.cubepressureplate.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.cubepressureplate.CubePressurePlate;

import org.bukkit.event.HandlerList;

/**
 * This event is fired when a cube pressure plate is pressed.
 */
public class CubePressurePlateActivationEvent extends AAfterActionEvent implements IComponentLEEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final CubePressurePlate component;

    public CubePressurePlateActivationEvent(CubePressurePlate component) {
        this.component = component;
    }

    @Override
    public CubePressurePlate getComponent() {
        return component;
    }

}
