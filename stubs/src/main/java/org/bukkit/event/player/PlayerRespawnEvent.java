// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A player respawns.
 */
public class PlayerRespawnEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerRespawnEvent(Player who) {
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
     * Where the player respawns; null leaves it to the server.
     */
    private org.bukkit.Location respawnLocation;

    /**
     * @param respawnLocation where the player respawns
     */
    public void setRespawnLocation(org.bukkit.Location respawnLocation) {
        // Null is accepted here, unlike Bukkit, which rejects a null location.
        this.respawnLocation = respawnLocation;
    }

    /**
     * @return where the player respawns, or null to leave it to the server
     */
    public org.bukkit.Location getRespawnLocation() {
        return respawnLocation;
    }
}
