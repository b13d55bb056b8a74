// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.profile;

import java.net.URL;

/**
 * The textures of a player profile.
 */
public interface PlayerTextures {

    /**
     * @return the skin URL, or null
     */
    URL getSkin();

    void setSkin(URL skinUrl);
}
