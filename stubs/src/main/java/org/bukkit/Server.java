// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The running server, implemented by the host.
 */
public interface Server {

    String getVersion();

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    Player getPlayer(UUID uuid);

    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    OfflinePlayer getOfflinePlayer(UUID uuid);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();
}
