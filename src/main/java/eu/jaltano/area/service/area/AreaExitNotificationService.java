package eu.jaltano.area.service.area;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.event.PlayerLeftAreaEvent;
import eu.jaltano.area.manager.AreaPlayerComputingManager;
import eu.jaltano.area.stats.listener.AreaPlayerRunTracker;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.component.bonus.BonusRegistry;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;
import eu.jaltano.songs.SongModuleProvider;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * This class implements the logic run when players leave an area
 *
 */
public class AreaExitNotificationService {

    private static AreaExitNotificationService INSTANCE = null;

    private final AreaPlayerComputingManager areaPlayerComputingManager;

    private AreaExitNotificationService() {
        this.areaPlayerComputingManager = AreaPlayerComputingManager.getInstance();
    }

    public static AreaExitNotificationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaExitNotificationService();
        }
        return INSTANCE;
    }

    // -------------------- UPDATE --------------------
    /**
     * Handles the exit phase of the player movement lifecycle.
     *
     * <p>
     * This method processes players who newly left an area during the last
     * update cycle. For each player, it notifies the song module, sends exit
     * title (for edit mode), and raises {@link PlayerLeftAreaEvent}.</p>
     */
    public void update() {
        handlePlayersWhoLeft();
    }

    /**
     * Processes players who newly left each area during this update cycle.
     *
     * <p>
     * For each such player this method:</p> <ol> <li>Notifies the song module
     * and shows the exit title in edit mode</li> <li>Resets the player's
     * victory state for the area</li> <li>Fires {@link PlayerLeftAreaEvent}</li>
     * <li>Hands the exit over to the player's run tracker, if any</li> </ol>
     */
    private void handlePlayersWhoLeft() {
        // Only areas that lost players during this cycle are visited.
        Set<Integer> areaIds = this.areaPlayerComputingManager.getNewlyLeftPlayersAreaIds();
        for (Integer areaId : areaIds) {
            try {
                Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(areaId);
                Set<Player> playersWhoLeft = this.areaPlayerComputingManager.getNewlyLeftPlayers(areaId);
                playersWhoLeft.forEach(player -> processPlayerExit(player, area));
            } catch (AbstractLasersException e) {
                // A lookup failure is rethrown unchecked and stops processing of the remaining
                // areas.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Handles the exit phase for a single player: notifies the song module,
     * title messages, and lets the player's run tracker handle the exit.
     *
     * <p>
     * The event is fired <b>before</b> the run tracker handles the exit.</p>
     *
     * @param player the player who has left the area
     * @param area the area being exited
     */
    private void processPlayerExit(Player player, Area area) {
        notifyPlayerOfExit(player, area);
        // Victory state is cleared before the event, so listeners already see it reset.
        AreaVictoryService.getInstance().resetPlayerVictoryState(area, player.getUniqueId());

        // Carries the player's last known location in the area, read before the tracker is
        // removed.
        PlayerLeftAreaEvent event = new PlayerLeftAreaEvent(player, area,
                this.areaPlayerComputingManager.getLastKnownLocation(area.getAreaId(), player.getUniqueId()));

        // Remove the tracker from the stats first
        AreaPlayerRunTracker tracker = area.getStats().getTracker(player.getUniqueId());
        if (tracker != null) {
            // The run is removed from the stats before the event fires and before onPlayerLeft, so
            // neither sees it as active.
            area.getStats().removeTracker(player.getUniqueId());
            // Fire the event before the tracker handles the exit
            Bukkit.getServer().getPluginManager().callEvent(event);
            tracker.onPlayerLeft(player, event);
        } else {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().fine(
                    "No run tracker found for player {0} leaving area {1}. "
                    + "This is expected for spectators, creative players, players who entered "
                    + "via a VictoryArea, or players who changed gamemode mid-run.",
                    player.getName(), area.getAreaId()
            );
            // Fire the event for listeners that don't rely on stats tracking.
            Bukkit.getServer().getPluginManager().callEvent(event);
            // Bonuses are cleared here only when the player had no tracker.
            BonusRegistry.getInstance().clearPlayer(player.getUniqueId());
        }
    }

    /**
     * Notifies the player of their area exit: notifies the song module and
     * displays the exit title (for edit mode).
     *
     * @param player the player leaving the area
     * @param area the area being exited
     */
    private void notifyPlayerOfExit(Player player, Area area) {
        // Notify the song module via provider
        SongModuleProvider.getInstance().getSongModule()
                .ifPresent(module -> module.onPlayerLeftArea(player));
        // Fetch the live LEPlayer to reset in-memory state
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player.getUniqueId());

        // Read before onLeaveArea, so the exit title depends on the mode the player had inside the
        // area.
        boolean wasInEditionMode = lePlayer.getInventoryManager().isInEditionMode();
        lePlayer.onLeaveArea();

        if (wasInEditionMode) {
            // Show the exit title
            player.sendTitle(ChatColor.GRAY + "#" + ChatColor.WHITE + area.getAreaId(), ChatColor.RED + "You left the area!", 10, 70, 20);
        }
    }
}
