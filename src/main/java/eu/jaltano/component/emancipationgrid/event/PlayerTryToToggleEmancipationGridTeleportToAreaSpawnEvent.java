/*
 * Announces a player's attempt to toggle whether an Emancipation Grid teleports to the area spawn,
 * raised before the toggle as a before-action permission event. It stores the player and grid it
 * was built with. It returns the grid both as a component and in its concrete type.
 */
package eu.jaltano.component.emancipationgrid.event;

import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;
import eu.jaltano.component.event.IPlayerEvent;
import eu.jaltano.permission.event.ABeforeActionPermissionEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerTryToToggleEmancipationGridTeleportToAreaSpawnEvent extends ABeforeActionPermissionEvent implements IPlayerEvent, IComponentLEEvent {

    /**
     * Shared by all instances of this event; Bukkit expects the static getHandlerList and the
     * instance getHandlers to return this one list.
     */
    private static final HandlerList handlers = new HandlerList();

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    private final Player player;
    private final EmancipationGrid grid;

    public PlayerTryToToggleEmancipationGridTeleportToAreaSpawnEvent(Player player, EmancipationGrid grid) {
        this.player = player;
        this.grid = grid;
    }

    @Override
    public IComponent getComponent() {
        return grid;
    }

    public EmancipationGrid getGrid() {
        return grid;
    }

    @Override
    public Player getPlayer() {
        return player;
    }
}
