// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

/**
 * The meta of a player head: whose head it is, and its skin.
 */
public interface SkullMeta extends ItemMeta {

    /**
     * @return true
     */
    boolean setOwningPlayer(OfflinePlayer owner);

    /**
     * @return the owner's profile, or null
     */
    PlayerProfile getOwnerProfile();

    /**
     * @param profile the owner's profile (with the skin), or null
     */
    void setOwnerProfile(PlayerProfile profile);
}
