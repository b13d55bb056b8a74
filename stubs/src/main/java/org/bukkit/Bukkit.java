// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static access to the running server; every call goes to the {@link Server} set with {@link #setServer(Server)}.
 */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /**
     * @return the running server
     */
    public static Server getServer() {
        return server;
    }

    /**
     * Sets the running server, once.
     * @param newServer the server
     */
    public static void setServer(Server newServer) {
        // In this stub a null server is always accepted and clears the current one, so it can be
        // set again, and nothing is logged; Bukkit instead throws on any second call once a server
        // is set, and logs the server version after setting it.
        if (server != null && newServer != null) {
            throw new UnsupportedOperationException("Cannot redefine singleton Server");
        }
        server = newServer;
    }

    public static String getVersion() {
        return server.getVersion();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static World getWorld(UUID uid) {
        return server.getWorld(uid);
    }

    public static Player getPlayer(UUID uuid) {
        return server.getPlayer(uuid);
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.getOfflinePlayer(uuid);
    }

    public static org.bukkit.entity.Entity getEntity(UUID uuid) {
        return server.getEntity(uuid);
    }

    public static org.bukkit.profile.PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return server.createPlayerProfile(uniqueId, name);
    }

    public static java.util.logging.Logger getLogger() {
        return server.getLogger();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static org.bukkit.block.data.BlockData createBlockData(Material material) {
        return server.createBlockData(material);
    }

    public static org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size) {
        return server.createInventory(owner, size);
    }

    public static org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static org.bukkit.block.data.BlockData createBlockData(String data) {
        return server.createBlockData(data);
    }

    public static int getCurrentTick() {
        return server.getCurrentTick();
    }

    /**
     * @return the factory of scoreboards
     */
    public static org.bukkit.scoreboard.ScoreboardManager getScoreboardManager() {
        return server.getScoreboardManager();
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    /**
     * @return the server software's name
     */
    public static String getName() {
        return server.getName();
    }

    /**
     * @return true if players are checked with the account service when joining
     */
    public static boolean getOnlineMode() {
        return server.getOnlineMode();
    }
}
