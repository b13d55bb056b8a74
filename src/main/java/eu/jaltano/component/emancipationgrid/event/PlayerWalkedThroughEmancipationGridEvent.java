/*
 * Tells Bukkit listeners, after the fact, that a player has walked through an Emancipation Grid.
 * It holds the player and the grid it was created with, unchanged.
 */
package eu.jaltano.component.emancipationgrid.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Called when a player walks through an Emancipation Grid.
 */
public class PlayerWalkedThroughEmancipationGridEvent extends AAfterActionEvent {

    /**
     * Every instance uses this one list, because Bukkit registers listeners via the static
     * getHandlerList and dispatches via getHandlers.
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

    public PlayerWalkedThroughEmancipationGridEvent(Player player, EmancipationGrid grid) {
        this.player = player;
        this.grid = grid;
    }

    public Player getPlayer() {
        return player;
    }

    public EmancipationGrid getGrid() {
        return grid;
    }

}
