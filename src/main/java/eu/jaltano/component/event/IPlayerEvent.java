/*
 * Exposes the player linked to an event.
 */
package eu.jaltano.component.event;

import org.bukkit.entity.Player;

public interface IPlayerEvent {

    Player getPlayer();
}
