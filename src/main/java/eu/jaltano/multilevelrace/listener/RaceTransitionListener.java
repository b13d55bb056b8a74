package eu.jaltano.multilevelrace.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.controller.RaceTransitionController;
import eu.jaltano.multilevelrace.event.RaceExitTeleporterCrossedEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Moves racers on when they cross an exit teleporter: each
 * {@link RaceExitTeleporterCrossedEvent} goes to
 * {@link RaceTransitionController#onExitTeleporterCrossed}, which sends the player to the next
 * level or records the finish.
 */
public final class RaceTransitionListener implements Listener {

    /**
     * Registers the listener with the Bukkit plugin manager; build it once, or each crossing is
     * processed twice.
     */
    public RaceTransitionListener() {
        Bukkit.getPluginManager().registerEvents(this, JaltaNoPlugin.getInstance());
    }

    /**
     * Hands the crossing to the transition controller.
     *
     * @param event the crossing, fired once per entry onto the teleporter block
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onExitTeleporterCrossed(RaceExitTeleporterCrossedEvent event) {
        // The crossing is identified by build id, copy index and level order index, the same three
        // values an exit teleporter row holds. The player is passed along to be moved on or
        // recorded as finished.
        RaceTransitionController.onExitTeleporterCrossed(event.getPlayer(), event.getBuildId(),
                event.getCopyIndex(), event.getLevelOrderIndex());
    }
}
