package eu.jaltano.area.service.area;

import eu.jaltano.area.Area;
import eu.jaltano.area.VictoryArea;
import eu.jaltano.area.event.AreaRunsAboutToBeTaintedEvent;
import eu.jaltano.area.event.PlayerEnteredAreaEvent;
import eu.jaltano.area.manager.AreaPlayerComputingManager;
import eu.jaltano.area.stats.listener.AreaPlayerRunTracker;
import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.musicblock.MusicBlock;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

/**
 * This class implements the logic run when players enter an area
 *
 */
public class AreaEntryNotificationService {

    private static AreaEntryNotificationService INSTANCE = null;

    private final AreaPlayerComputingManager areaPlayerComputingManager;

    private AreaEntryNotificationService() {
        this.areaPlayerComputingManager = AreaPlayerComputingManager.getInstance();
    }

    public static AreaEntryNotificationService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaEntryNotificationService();
        }
        return INSTANCE;
    }

    // -------------------- UPDATE --------------------
    /**
     * Handles the entry phase of the player movement lifecycle.
     *
     * <p>
     * This method processes players who newly entered an area during the last
     * update cycle. For each player, it notifies MusicBlocks about the entry
     * event, sends entry titles (for edit mode), triggers checkpoint logic, and
     * raises {@link AreaRunsAboutToBeTaintedEvent} and
     * {@link PlayerEnteredAreaEvent} as appropriate.</p>
     */
    public void update() {
        handlePlayersWhoEntered();
    }

    /**
     * Processes players who newly entered each area during this update cycle.
     *
     * <p>
     * For each such player this method:</p> <ol> <li>Notifies MusicBlocks in
     * the area via {@link MusicBlock#onPlayerEnteredArea(Player)}</li>
     * <li>Shows the entry title when in edit mode</li> <li>Triggers checkpoint
     * logic (for normal players—incorporating entry via a VictoryArea)</li>
     * <li>Fires {@link PlayerEnteredAreaEvent} for normal mode
     * entries</li> </ol>
     */
    private void handlePlayersWhoEntered() {
        // Covers every area that currently has players; only those who entered this cycle are
        // handled.
        Set<Integer> areaIds = this.areaPlayerComputingManager.getCurrentPlayersPerAreaId().keySet();
        for (Integer areaId : areaIds) {
            try {
                // A lookup failure is rethrown unchecked and stops processing of the remaining
                // areas for this cycle.
                Area area = AreaQueryService.getInstance().findAndLoadAreaByAreaId(areaId);
                // Handle players entering the area
                Set<Player> playersWhoEntered = this.areaPlayerComputingManager.getNewlyEnteredPlayers(areaId);
                playersWhoEntered.forEach(player -> {
                    // Music blocks are notified for every entrant, including edit-mode, spectator
                    // and creative players, before any mode check.
                    triggerMusicBlocksForPlayer(area, player);
                    processPlayerEntry(player, area);
                });
            } catch (AbstractLasersException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Notifies all MusicBlocks in an area that a player has entered.
     *
     * @param area the area being entered
     * @param player the player entering
     */
    private void triggerMusicBlocksForPlayer(Area area, Player player) {
        area.getComponents().stream()
                .filter(MusicBlock.class::isInstance)
                .forEach(mb -> ((MusicBlock) mb).onPlayerEnteredArea(player));
    }

    /**
     * Handles the entry phase for a single player: displays titles and
     * manages checkpoint logic.
     *
     * @param player The player entering the area
     * @param area The area being entered
     */
    private void processPlayerEntry(Player player, Area area) {
        // Fetch the live LEPlayer to interact with in-memory state (Inventory, checkpoints)
        LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(player.getUniqueId());
        // Runs for every entrant whatever their mode.
        lePlayer.onEnterArea();

        if (lePlayer.getInventoryManager().isInEditionMode()) {
            // Show the enter title
            player.sendTitle(ChatColor.GRAY + "#" + ChatColor.WHITE + area.getAreaId(), ChatColor.GREEN + "You entered the area!", 10, 70, 20);
            // Edit-mode area entry triggers no checkpoint logic and no event.
        } else if (player.getGameMode() == GameMode.SPECTATOR || player.getGameMode() == GameMode.CREATIVE) {
            // Spectators and Creative players do not trigger checkpoint logic, stats tracking, or entry events on entry.
        } else {
            // Handle normal mode checkpoint logic
            handleCheckpointLogic(player, lePlayer, area);
        }
    }

    /**
     * Handles checkpoint initialization and taint detection upon entering a
     * normal area.
     *
     * <p>
     * If the player's entry position falls within a VictoryArea, the victory
     * checkpoint is set to a copy of the player's current location. Otherwise,
     * the area's checkpoint location is used.</p>
     *
     * @param player the player entering the area
     * @param lePlayer wrapper for player-specific checkpoint/inventory state
     * @param area the area being entered
     */
    private void handleCheckpointLogic(Player player, LEPlayer lePlayer, Area area) {
        // With NO_VICTORY, victory areas are not searched and runs are never tainted.
        boolean noVictoryArea = area.getVictoryDetectionMode() == DetectionMode.NO_VICTORY;
        VictoryArea entryVictoryArea = noVictoryArea ? null : findEntryVictoryArea(player, area);
        // Entering through a victory area sets only the victory checkpoint. It adds no run
        // tracker, performs no taint check and fires no PlayerEnteredAreaEvent.
        if (entryVictoryArea != null) {
            lePlayer.setCurrentVictoryCheckpoint(player.getLocation().clone());
        } else {
            lePlayer.setCurrentCheckpoint(area.getAreaCheckpointLocation());
            // The entrant's tracker is added before the count, so a count above 1 means another
            // player's run is active.
            area.getStats().addTracker(player.getUniqueId(), new AreaPlayerRunTracker(area, player));
            if (!noVictoryArea && area.getStats().getTrackerCount() > 1) {
                // All active run trackers are tainted as soon as another player enters the area, unless the event is cancelled.
                Set<UUID> activeRunPlayerUUIDs = area.getStats().getTrackerUUIDs();
                AreaRunsAboutToBeTaintedEvent taintEvent = new AreaRunsAboutToBeTaintedEvent(area, player, activeRunPlayerUUIDs);
                Bukkit.getServer().getPluginManager().callEvent(taintEvent);
                if (!taintEvent.isCancelled()) {
                    // Taint all active runs, including the entrant's own
                    Set<UUID> newlyTainted = area.getStats().markAllTrackersAsTainted();
                    notifyTaintedPlayers(newlyTainted, player);
                    notifyTaintedEntrant(player, activeRunPlayerUUIDs);
                }
            }
            // Fired whether or not the taint event was cancelled.
            Bukkit.getServer().getPluginManager().callEvent(new PlayerEnteredAreaEvent(player, area));
        }
    }

    /**
     * Notifies players whose run was just tainted by another player's entry.
     * The entrant is excluded from the notification to prevent self-spam.
     *
     * @param newlyTainted UUIDs of players whose run was just tainted
     * @param entrant the player who triggered the taint
     */
    private void notifyTaintedPlayers(Set<UUID> newlyTainted, Player entrant) {
        for (UUID uuid : newlyTainted) {
            // The entrant gets its own message from notifyTaintedEntrant.
            if (uuid.equals(entrant.getUniqueId())) {
                continue; // prevent self-spam
            }
            Player target = Bukkit.getPlayer(uuid);
            // Bukkit returns null for offline players, who are skipped.
            if (target != null) {
                TranslationUtils.sendTranslatedMessage(
                        target,
                        "messages.stats_tainted_by_player_entry",
                        entrant.getName()
                );
            }
        }
    }

    /**
     * Notifies the entrant that their run is tainted because there were
     * already other players in the area. Uses pre-taint set of active runners
     * to avoid the entrant appearing in their own warning list
     */
    private void notifyTaintedEntrant(Player entrant, Set<UUID> activeRunPlayerUUIDs) {
        // The names of other online runners are sorted so the message order is stable. For
        // example, runners B and A give "A, B".
        String otherRunnerNames = activeRunPlayerUUIDs.stream()
                .filter(uuid -> !uuid.equals(entrant.getUniqueId()))
                .map(Bukkit::getPlayer)
                .filter(Objects::nonNull)
                .map(Player::getName)
                .sorted()
                .collect(Collectors.joining(", "));
        // Empty when every other runner is offline, in which case no message is sent.
        if (!otherRunnerNames.isEmpty()) {
            TranslationUtils.sendTranslatedMessage(
                    entrant,
                    "messages.stats_tainted_self_entry",
                    otherRunnerNames
            );
        }
    }

    /**
     * Finds the VictoryArea that contains the player's current location. The
     * first overlap in list order wins.
     *
     * @param player The player to check
     * @param area The area containing the VictoryAreas
     * @return The VictoryArea containing the player's location, or null if none
     */
    private VictoryArea findEntryVictoryArea(Player player, Area area) {
        // If victory areas overlap, the first one in list order wins.
        for (VictoryArea victoryArea : area.getVictoryAreas()) {
            if (victoryArea.containsLocation(player.getLocation())) {
                return victoryArea;
            }
        }
        return null;
    }
}
