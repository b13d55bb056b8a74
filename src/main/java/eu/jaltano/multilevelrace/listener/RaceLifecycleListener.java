package eu.jaltano.multilevelrace.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.service.ScoreboardService;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Bukkit-side glue that keeps the multilevel-race runtime state consistent
 * with the live player set.
 *
 * <p>When a player quits, their default scoreboard is restored through
 * {@link eu.jaltano.multilevelrace.service.ScoreboardService}.</p>
 */
public final class RaceLifecycleListener implements Listener {

    /**
     * Registers the listener with the global Bukkit plugin manager.
     */
    public RaceLifecycleListener() {
        // Registration happens in the constructor, so each instance adds one more quit handler.
        Bukkit.getPluginManager().registerEvents(this, JaltaNoPlugin.getInstance());
    }

    /**
     * Restores the default scoreboard for the leaving player. Runs at
     * {@link EventPriority#MONITOR}, after the other observers of the event.
     *
     * @param event the dispatched quit event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // MONITOR runs last, so the scoreboard is restored only after every other quit handler has
        // seen the player's race scoreboard.
        ScoreboardService.getInstance().restoreDefaultFor(event.getPlayer());
    }
}
