/*
 * A Bukkit event carrying a destroyed cube together with the CubeDestroyReason passed in. Reasons
 * include REPLACED, which CubeController uses when a distributor's previous cube is swapped out.
 * The event builds on AAfterActionEvent and keeps its own static HandlerList.
 */
package eu.jaltano.component.cubedistributor.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeDestroyReason;

import org.bukkit.event.HandlerList;

public class CubeAfterDestroyEvent extends AAfterActionEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Bukkit finds this static method when a listener registers, and it must return the same list
     * as getHandlers.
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

    public CubeAfterDestroyEvent(Cube cube, CubeDestroyReason reason) {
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
