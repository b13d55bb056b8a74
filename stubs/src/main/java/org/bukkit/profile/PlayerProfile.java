// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.profile;

import java.util.UUID;

/**
 * A player's identity and skin, made by the server ({@link org.bukkit.Bukkit#createPlayerProfile(UUID, String)}).
 */
public interface PlayerProfile {

    UUID getUniqueId();

    String getName();

    /**
     * @return a copy of the textures
     */
    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);
}
