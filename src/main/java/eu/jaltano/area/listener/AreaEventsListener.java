package eu.jaltano.area.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.event.AreaActivatedEvent;
import eu.jaltano.area.event.PlayersCountChangeEvent;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.area.service.component.ComponentCounterUpdateService;
import eu.jaltano.area.stats.event.PlayerGlobalStatsUpdatedEvent;
import eu.jaltano.area.stats.repository.PlayerGlobalStatsRepository;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Keeps the player-side data of areas up to date: the name shown for a player in the rankings, and
 * the best server bonus count of an area's active players (victory mode DETECTION_BONUS_SERVER),
 * recomputed when the players of an area change, when it is activated and when a player in it
 * gets new global stats.
 */
public class AreaEventsListener implements Listener {

    /**
     * Registers itself on construction.
     */
    public AreaEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * MONITOR runs last, so the name is recorded whatever other listeners did with the join.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerGlobalStatsRepository.updateLastKnownName(player.getUniqueId().toString(), player.getName());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayersCountChange(PlayersCountChangeEvent event) {
        // The max bonus count depends on which players are active, so it is recomputed whenever
        // their number changes.
        ComponentCounterUpdateService.getInstance().refreshMaxServerBonusCache(event.getArea());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onAreaActivated(AreaActivatedEvent event) {
        ComponentCounterUpdateService.getInstance().refreshMaxServerBonusCache(event.getArea());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerGlobalStatsUpdated(PlayerGlobalStatsUpdatedEvent event) {
        // Stats of an offline player change no area's cache; Bukkit.getPlayer returns null for
        // him.
        Player player = Bukkit.getPlayer(event.getPlayerUUID());
        if (player == null) {
            return;
        }
        // Only the activated area at the player's location is refreshed; if there is none, nothing
        // is done.
        AreaQueryService.getInstance().findActivatedAreaByLocation(player.getLocation())
                .ifPresent(area -> ComponentCounterUpdateService.getInstance().refreshMaxServerBonusCache(area));
    }
}
