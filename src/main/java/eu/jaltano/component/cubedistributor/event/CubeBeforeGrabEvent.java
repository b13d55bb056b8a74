/*
 * A Bukkit event carrying a cube and the player about to grab it. It builds on ABeforeActionEvent,
 * which provides the isCancelled state a caller can check after dispatch, and it keeps a separate
 * static HandlerList.
 */
package eu.jaltano.component.cubedistributor.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.component.cubedistributor.Cube;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class CubeBeforeGrabEvent extends ABeforeActionEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Bukkit finds this static accessor when registering listeners, and it must match getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    private final Cube cube;
    private final Player player;

    public CubeBeforeGrabEvent(Cube cube, Player player) {
        this.cube = cube;
        this.player = player;
    }

    public Cube getCube() {
        return cube;
    }

    public Player getPlayer() {
        return player;
    }
}
