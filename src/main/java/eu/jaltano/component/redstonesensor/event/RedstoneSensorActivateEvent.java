package eu.jaltano.component.redstonesensor.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.redstonesensor.RedstoneSensor;

import org.bukkit.event.HandlerList;

/**
 * Fired when a redstone sensor becomes powered.
 */
public class RedstoneSensorActivateEvent extends AAfterActionEvent implements IComponentLEEvent {

    /**
     * One list for every event of this class. getHandlers and getHandlerList must return this same
     * list.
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
        return HANDLERS;
    }

    private final RedstoneSensor component;

    /**
     * @param component the sensor that has just been powered
     */
    public RedstoneSensorActivateEvent(RedstoneSensor component) {
        this.component = component;
    }

    /**
     * @return the powered sensor
     */
    @Override
    public RedstoneSensor getComponent() {
        // Narrowed to RedstoneSensor, so listeners need no cast.
        return component;
    }
}
