/*
 * A Bukkit event carrying a cube and the player given as its grabber, built on AAfterActionEvent.
 * Its static HandlerList is separate from the release and create events, so a grab listener sees
 * only grabs.
 */
package eu.jaltano.component.cubedistributor.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.cubedistributor.Cube;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class CubeAfterGrabEvent extends AAfterActionEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Bukkit requires this static accessor and getHandlers to hand back the same list.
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

    public CubeAfterGrabEvent(Cube cube, Player player) {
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
