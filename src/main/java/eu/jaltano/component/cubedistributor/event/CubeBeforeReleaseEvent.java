/*
 * A Bukkit event carrying a cube and the player about to release it. It builds on
 * ABeforeActionEvent, which provides an isCancelled state for callers to check after dispatch. Its
 * static HandlerList keeps its listeners apart from the other cube events.
 */
package eu.jaltano.component.cubedistributor.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.component.cubedistributor.Cube;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class CubeBeforeReleaseEvent extends ABeforeActionEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Bukkit requires this static accessor and getHandlers to return the same list.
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

    public CubeBeforeReleaseEvent(Cube cube, Player player) {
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
