// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.api.profiles;

import org.bukkit.entity.Player;

/**
 * The profile of a player who is online.
 */
public interface OnlineProfile extends Profile {

    /**
     * @return the online player of this profile
     */
    @Override
    Player getPlayer();
}
