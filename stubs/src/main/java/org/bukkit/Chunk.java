// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

/**
 * A chunk of a world, implemented by the host.
 */
public interface Chunk {

    int getX();

    int getZ();

    World getWorld();

    org.bukkit.entity.Entity[] getEntities();

    boolean isLoaded();

    /**
     * Loads the chunk, generating it first if asked and needed.
     *
     * @return true if the chunk is loaded
     */
    boolean load(boolean generate);

    /**
     * Keeps the chunk loaded for the plugin until the ticket is removed.
     *
     * @return false if the plugin already held a ticket here
     */
    boolean addPluginChunkTicket(org.bukkit.plugin.Plugin plugin);

    /**
     * @return false if the plugin held no ticket here
     */
    boolean removePluginChunkTicket(org.bukkit.plugin.Plugin plugin);
}
