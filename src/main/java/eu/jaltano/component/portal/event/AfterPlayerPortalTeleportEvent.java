/*
 * Bukkit event raised after a player has passed from entryPortal to exitPortal, holding the player
 * and both portals in final fields. As Bukkit requires, it returns one static HandlerList from
 * both getHandlers and the static getHandlerList.
 */
package eu.jaltano.component.portal.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.event.IPlayerEvent;
import eu.jaltano.component.portal.Portal;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after a player has been teleported through a portal pair.
 */
public class AfterPlayerPortalTeleportEvent extends AAfterActionEvent implements IPlayerEvent {

    /**
     * Static so that every instance and Bukkit's handler lookup through getHandlerList share one
     * list of subscribers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Portal entryPortal;
    private final Portal exitPortal;

    public AfterPlayerPortalTeleportEvent(Player player, Portal entryPortal, Portal exitPortal) {
        super();
        this.player = player;
        this.entryPortal = entryPortal;
        this.exitPortal = exitPortal;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    public Portal getEntryPortal() {
        return entryPortal;
    }

    public Portal getExitPortal() {
        return exitPortal;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
