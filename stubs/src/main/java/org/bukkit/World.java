// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.util.UUID;

/**
 * A world of the server, implemented by the host.
 */
public interface World {

    String getName();

    UUID getUID();

    java.util.List<org.bukkit.entity.Player> getPlayers();

    java.util.List<org.bukkit.entity.Entity> getEntities();
}
