// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A player has moved to another world.
 */
public class PlayerChangedWorldEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Leaves from null; Bukkit's event always takes the world left.
     */
    public PlayerChangedWorldEvent(Player who) {
        super(who);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /**
     * The world the player left; null when built without it.
     */
    private org.bukkit.World from;

    /**
     * @param who  the player
     * @param from the world the player left
     */
    public PlayerChangedWorldEvent(Player who, org.bukkit.World from) {
        super(who);
        this.from = from;
    }

    /**
     * @return the world the player left
     */
    public org.bukkit.World getFrom() {
        return from;
    }
}
