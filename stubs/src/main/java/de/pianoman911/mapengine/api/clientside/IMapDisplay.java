// Stand-in for MapEngine (de.pianoman911.mapengine), which no registry here serves.
package de.pianoman911.mapengine.api.clientside;

import org.bukkit.entity.Player;

/**
 * A wall of client-side item frames holding maps.
 */
public interface IMapDisplay {

    /**
     * Shows the display to a player.
     */
    void spawn(Player player);

    /**
     * Hides the display from a player.
     */
    void despawn(Player player);

    /**
     * Frees the display.
     */
    void destroy();
}
