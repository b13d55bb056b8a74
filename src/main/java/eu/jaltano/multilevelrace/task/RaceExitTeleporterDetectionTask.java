/*
 * Fires one crossing event each time an online player enters the block of a race exit teleporter.
 * Each poll reads every online player's block coordinates and asks RaceManager for a teleporter
 * there. The per-player map remembers the last teleporter fired, so a player standing still fires
 * only once. Leaving the block, or having no world, clears the entry and re-arms the trigger.
 */
package eu.jaltano.multilevelrace.task;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.event.RaceExitTeleporterCrossedEvent;
import eu.jaltano.multilevelrace.manager.ExitTeleporterRef;
import eu.jaltano.multilevelrace.manager.RaceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Polls every 2 ticks for a player standing within a race exit teleporter's
 * block, and fires a {@link RaceExitTeleporterCrossedEvent} on entry into the
 * block (only once while the player stays on the same teleporter).
 */
public final class RaceExitTeleporterDetectionTask extends BukkitRunnable {

    /**
     * Holds the teleporter each player last fired on. Its entry is removed when the player is off
     * every teleporter, so re-entering the same one fires again.
     */
    private final Map<UUID, ExitTeleporterRef> lastTriggerByPlayer = new HashMap<>();

    private RaceExitTeleporterDetectionTask() {
        // No-op; use start().
    }

    public static void start() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        RaceExitTeleporterDetectionTask task = new RaceExitTeleporterDetectionTask();
        // The first run comes after 1 tick, then one every 2 ticks.
        task.runTaskTimer(plugin, 1L, 2L);
        plugin.getJaltaNoLogger().fine(
                "Race exit-teleporter detection task scheduled (every 2 ticks).");
    }

    @Override
    public void run() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player == null || !player.isOnline()) {
                continue;
            }
            Location loc = player.getLocation();
            if (loc.getWorld() == null) {
                lastTriggerByPlayer.remove(player.getUniqueId());
                continue;
            }
            UUID worldUuid = loc.getWorld().getUID();
            int bx = loc.getBlockX();
            int by = loc.getBlockY();
            int bz = loc.getBlockZ();
            // Block coordinates are floored, so any position inside the block matches; for example
            // x = -0.3 gives bx = -1.
            Optional<ExitTeleporterRef> oRef = RaceManager.getInstance()
                    .findExitTeleporterAt(worldUuid, bx, by, bz);
            if (oRef.isEmpty()) {
                lastTriggerByPlayer.remove(player.getUniqueId());
                continue;
            }
            ExitTeleporterRef ref = oRef.get();
            ExitTeleporterRef previous = lastTriggerByPlayer.get(player.getUniqueId());
            // The build, level and copy indices are compared one by one, so stepping straight onto
            // another teleporter fires at once.
            if (previous != null
                    && previous.buildId() == ref.buildId()
                    && previous.levelOrderIndex() == ref.levelOrderIndex()
                    && previous.copyIndex() == ref.copyIndex()) {
                // Still on the same teleporter — already fired.
                continue;
            }
            // The player is recorded before dispatch, so the next poll skips this teleporter.
            lastTriggerByPlayer.put(player.getUniqueId(), ref);
            Bukkit.getPluginManager().callEvent(new RaceExitTeleporterCrossedEvent(
                    player, ref.buildId(), ref.copyIndex(), ref.levelOrderIndex()));
        }
    }
}
