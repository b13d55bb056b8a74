/*
 * A Bukkit event carrying a cube about to be destroyed and the CubeDestroyReason given. It builds
 * on ABeforeActionEvent, which exposes the isCancelled check that dispenseCube applies to
 * creation, and it keeps its own static HandlerList.
 */
package eu.jaltano.component.cubedistributor.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDestroyReason;

import org.bukkit.event.HandlerList;

public class CubeBeforeDestroyEvent extends ABeforeActionEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Bukkit requires this static accessor to return the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    private final Cube cube;
    private final CubeDestroyReason reason;

    public CubeBeforeDestroyEvent(Cube cube, CubeDestroyReason reason) {
        this.cube = cube;
        this.reason = reason;
    }

    public Cube getCube() {
        return cube;
    }

    public CubeDestroyReason getReason() {
        return reason;
    }

}
