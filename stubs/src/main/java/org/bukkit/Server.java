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

    /**
     * @return the entity with this UUID in any world, or null
     */
    org.bukkit.entity.Entity getEntity(UUID uuid);

    org.bukkit.profile.PlayerProfile createPlayerProfile(UUID uniqueId, String name);

    java.util.logging.Logger getLogger();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /**
     * @return new block data of this type, in its default states
     */
    org.bukkit.block.data.BlockData createBlockData(Material material);

    /**
     * @param owner the holder, or null
     * @param size  the number of slots, a multiple of 9
     * @return a new empty chest inventory
     */
    org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size);

    /**
     * @param title the title shown above it
     * @return a new empty chest inventory
     */
    org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title);

    /**
     * @param data a block data string, for example {@code minecraft:stone}
     * @return the block data it describes
     * @throws IllegalArgumentException if the string is not valid block data
     */
    org.bukkit.block.data.BlockData createBlockData(String data);

    /**
     * @return the number of ticks since the server started
     */
    int getCurrentTick();

    /**
     * @return the factory of scoreboards
     */
    org.bukkit.scoreboard.ScoreboardManager getScoreboardManager();

    OfflinePlayer getOfflinePlayer(String name);

    /**
     * @return the server software's name
     */
    String getName();

    /**
     * @return true if players are checked with the account service when joining
     */
    boolean getOnlineMode();

    /**
     * @return true on the server's main thread, which runs the ticks
     */
    boolean isPrimaryThread();

    /**
     * @return the server's commands by label
     */
    org.bukkit.command.CommandMap getCommandMap();
}
