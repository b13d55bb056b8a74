package eu.jaltano.checkpoint.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.player.checkpoint.repository.PlayerCheckpointIndexRepository;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Deletes every checkpoint of a player who leaves the server. Registers itself when built.
 */
public class CheckpointClearOnPlayerQuitEventListener implements Listener {

    /**
     * Builds the listener and registers it.
     */
    public CheckpointClearOnPlayerQuitEventListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Each instance registers itself, so building a second one makes every quit run the
        // clearing twice.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Removes the player's checkpoint index and checkpoints of all worlds.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Keyed by UUID, so the data goes even if the player rejoins under another name.
        PlayerCheckpointIndexRepository.clearPlayerCheckpointAndIndex(event.getPlayer().getUniqueId());
    }
}
