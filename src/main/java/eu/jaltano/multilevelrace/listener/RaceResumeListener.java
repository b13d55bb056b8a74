package eu.jaltano.multilevelrace.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.controller.RaceResumeController;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Puts racers back into their unfinished race when they join or respawn, through
 * {@link RaceResumeController}.
 */
public final class RaceResumeListener implements Listener {

    /**
     * Registers the listener with the Bukkit plugin manager; build it once.
     */
    public RaceResumeListener() {
        // Registering twice would resume a racer twice on each join or respawn.
        Bukkit.getPluginManager().registerEvents(this, JaltaNoPlugin.getInstance());
    }

    /**
     * Sends a joining racer back to their current level (on the next tick).
     *
     * @param event the join event
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        RaceResumeController.onPlayerJoin(event.getPlayer());
    }

    /**
     * Makes a racer respawn at their current level. Runs at HIGH, after the usual respawn rules,
     * but before the HIGHEST handlers that place players inside a puzzle area.
     *
     * @param event the respawn event
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        // The event is passed on so the controller can set where the player respawns. A HIGHEST
        // handler runs later and can still change that.
        RaceResumeController.onPlayerRespawn(event.getPlayer(), event);
    }
}
