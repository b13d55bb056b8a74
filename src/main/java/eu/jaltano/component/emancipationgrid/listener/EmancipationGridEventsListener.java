package eu.jaltano.component.emancipationgrid.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.component.emancipationgrid.service.EmancipationGridService;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Handles the deaths caused by an Emancipation Grid (players that {@link EmancipationGridService}
 * marks with {@link EmancipationGridService#METADATA_KILLED_BY_GRID} before killing them): the
 * player keeps inventory and experience, and respawns at the spawn of the area they died in.
 */
public class EmancipationGridEventsListener implements Listener {

    /** Respawn location of each player killed by a grid, until they respawn or quit. */
    private final Map<UUID, Location> pendingRespawns = new HashMap<>();

    /**
     * Registers itself to the plugin manager.
     */
    public EmancipationGridEventsListener() {
        // Every instance registers itself, so creating two handles each event twice.
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * A grid death costs nothing: no drop, no lost level. The mark is removed, and the area spawn
     * is kept for the respawn.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Only deaths marked by a grid are changed; other deaths follow the normal rules.
        if (!player.hasMetadata(EmancipationGridService.METADATA_KILLED_BY_GRID)) {
            return;
        }
        // The mark is removed right away, so the player's next death is a normal one.
        player.removeMetadata(EmancipationGridService.METADATA_KILLED_BY_GRID, JaltaNoPlugin.getInstance());
        event.setKeepInventory(true);
        // Keeping the inventory does not empty the drop list, so the list is cleared to avoid
        // duplicated items.
        event.getDrops().clear();
        event.setKeepLevel(true);
        event.setDroppedExp(0);
        // The area is looked up at the place of death. With no area, nothing is kept and the
        // normal respawn applies.
        Optional<Area> area = AreaQueryService.getInstance().findAndLoadAreaByLocation(player.getLocation());
        area.map(Area::getAreaCheckpointLocation)
                .ifPresent(spawn -> pendingRespawns.put(player.getUniqueId(), spawn.clone()));
    }

    /**
     * Runs last so that the area spawn wins over other respawn rules (checkpoints, beds).
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        // Removed here so the stored spawn is used for one respawn only.
        Location spawn = pendingRespawns.remove(event.getPlayer().getUniqueId());
        if (spawn != null) {
            event.setRespawnLocation(spawn);
        }
    }

    /**
     * Forgets the pending respawn of a player who leaves.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // MONITOR only observes. Dropping the entry keeps the map from growing with players who
        // left before respawning.
        pendingRespawns.remove(event.getPlayer().getUniqueId());
    }
}
