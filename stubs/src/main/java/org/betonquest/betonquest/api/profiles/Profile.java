// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.api.profiles;

import org.bukkit.OfflinePlayer;

/**
 * The quest data of a player.
 */
public interface Profile {

    /**
     * @return the player of this profile
     */
    OfflinePlayer getPlayer();
}
