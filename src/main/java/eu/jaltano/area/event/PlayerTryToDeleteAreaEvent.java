/*
 * Before-action permission event that carries a Player and a Location, with no Area reference.
 * Lombok's class-level Getter creates getters for both non-static fields, so location gets one
 * even though it has no field annotation.
 */
package eu.jaltano.area.event;

import eu.jaltano.component.event.IPlayerEvent;
import eu.jaltano.permission.event.ABeforeActionPermissionEvent;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

@Getter
public class PlayerTryToDeleteAreaEvent extends ABeforeActionPermissionEvent implements IPlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Getter
    private final Player player;

    /**
     * The only record of where the attempt happened; the class-level Getter exposes it.
     */
    private final Location location;

    public PlayerTryToDeleteAreaEvent(Player player, Location location) {
        this.player = player;
        this.location = location;
    }

    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
