// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.utils;

import java.util.UUID;

import org.betonquest.betonquest.api.profiles.OnlineProfile;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Gives the profile of a player.
 */
public final class PlayerConverter {

    private PlayerConverter() {
    }

    /**
     * @param player an online player
     * @return the player's profile; two calls for the same player give equal profiles
     */
    public static OnlineProfile getID(Player player) {
        return new PlayerProfile(player.getUniqueId());
    }

    /**
     * One profile per player, identified by the player's UUID.
     */
    private record PlayerProfile(UUID playerUUID) implements OnlineProfile {

        @Override
        public Player getPlayer() {
            return Bukkit.getPlayer(playerUUID);
        }
    }
}
