/*
 * Bukkit event raised before a portal teleport, carrying the player, both portals and the exit
 * location already worked out for the move. All four values are set once in the constructor and
 * only read through getters. Like any Bukkit event, it shares one static HandlerList through
 * getHandlers and getHandlerList.
 */
package eu.jaltano.component.portal.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.component.event.IPlayerEvent;
import eu.jaltano.component.portal.Portal;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired just before a player is teleported through a portal pair.
 *
 * <p>The exit location passed to subscribers can be inspected but not modified.</p>
 */
public class BeforePlayerPortalTeleportEvent extends ABeforeActionEvent implements IPlayerEvent {

    /**
     * Static so that every instance and Bukkit's handler lookup through getHandlerList share one
     * list of subscribers.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Portal entryPortal;
    private final Portal exitPortal;
    /**
     * Final and without a setter, so subscribers can read where the player will land but cannot
     * swap in another location.
     */
    private final Location exitLocation;

    public BeforePlayerPortalTeleportEvent(Player player, Portal entryPortal, Portal exitPortal, Location exitLocation) {
        super();
        this.player = player;
        this.entryPortal = entryPortal;
        this.exitPortal = exitPortal;
        this.exitLocation = exitLocation;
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

    public Location getExitLocation() {
        return exitLocation;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
