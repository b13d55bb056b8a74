/*
 * A Bukkit event carrying a cube and the player given as releasing it, built on AAfterActionEvent.
 * It keeps a HandlerList of its own, so release listeners receive only this event type.
 */
package eu.jaltano.component.cubedistributor.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.cubedistributor.Cube;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class CubeAfterReleaseEvent extends AAfterActionEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Bukkit looks up this static accessor when registering listeners, and it must match
     * getHandlers.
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

    public CubeAfterReleaseEvent(Cube cube, Player player) {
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
