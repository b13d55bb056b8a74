// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

/**
 * A player online, implemented by the host.
 */
public interface Player extends HumanEntity, OfflinePlayer {

    @Override
    String getName();

    @Override
    java.util.UUID getUniqueId();

    String getLocale();
}
