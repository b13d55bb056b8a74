// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.util.UUID;

/**
 * A player who may or may not be online, implemented by the host.
 */
public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    /**
     * @return the online player, or null when offline
     */
    org.bukkit.entity.Player getPlayer();

    boolean hasPlayedBefore();
}
