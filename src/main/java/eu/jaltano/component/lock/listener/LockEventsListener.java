package eu.jaltano.component.lock.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.component.lock.Lock;
import eu.jaltano.component.lock.event.LockPlayerOpenEvent;
import eu.jaltano.component.lockkeychest.playerskeys.PlayersKeysRegistry;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listens for Lock-related events.
 */
public class LockEventsListener implements Listener {

    /**
     * Player keys registry.
     */
    private final PlayersKeysRegistry playersKeysRegistry = PlayersKeysRegistry.getInstance();

    /**
     * Listens for Lock-related events.
     */
    public LockEventsListener() {
        // Register this listener
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();

        // Registration happens in the constructor, so creating a second instance registers every
        // handler twice and clears keys twice per event.
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * When a player dies.
     *
     * @param event Gives event datas
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlayerDeath(final PlayerDeathEvent event) {
        // Each handler is gated by its own Lock flag, so a disabled flag leaves the player's found
        // key chests in memory and in the database.
        if (!Lock.CLEAR_KEYS_ON_DEATH) {
            return;
        }

        // Clears both the in-memory set and the persisted rows for this player, not only the keys
        // of one lock.
        playersKeysRegistry.clearInteractions(event.getEntity().getUniqueId());
    }

    /**
     * When a user quits the server.
     *
     * @param event Gives event datas
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlayerQuit(final PlayerQuitEvent event) {
        if (!Lock.CLEAR_KEYS_ON_QUIT) {
            return;
        }

        playersKeysRegistry.clearInteractions(event.getPlayer().getUniqueId());
    }

    /**
     * When a user changes world.
     *
     * @param event Gives event datas
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlayerWorldChange(PlayerChangedWorldEvent event) {
        if (!Lock.CLEAR_KEYS_ON_WORLD_CHANGE) {
            return;
        }

        playersKeysRegistry.clearInteractions(event.getPlayer().getUniqueId());
    }

    /**
     * When a user opens a Lock.
     *
     * @param event Gives event datas
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onLockOpen(final LockPlayerOpenEvent event) {
        if (!Lock.CLEAR_KEYS_ON_UNLOCK) {
            return;
        }

        // Runs at HIGHEST priority and skips cancelled events, so keys are cleared only for opens
        // that other handlers let through.
        playersKeysRegistry.clearInteractions(event.getPlayer().getUniqueId());
    }
}
