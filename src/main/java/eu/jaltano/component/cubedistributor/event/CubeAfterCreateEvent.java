/*
 * A Bukkit event carrying the cube that was just created, built on AAfterActionEvent. It keeps its
 * own static HandlerList, so listeners registered for it receive only this event type.
 */
package eu.jaltano.component.cubedistributor.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.cubedistributor.Cube;

import org.bukkit.event.HandlerList;

public class CubeAfterCreateEvent extends AAfterActionEvent {

    private static final HandlerList handlers = new HandlerList();

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    private final Cube cube;

    public CubeAfterCreateEvent(Cube cube) {
        this.cube = cube;
    }

    public Cube getCube() {
        return cube;
    }

}
