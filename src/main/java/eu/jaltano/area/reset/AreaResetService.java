package eu.jaltano.area.reset;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaForceActivateService;
import eu.jaltano.area.service.area.AreaLifecycleService;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.area.stats.listener.AreaPlayerRunTracker;
import eu.jaltano.common.message.TranslationUtils;
import eu.jaltano.component.bonus.BonusRegistry;
import eu.jaltano.player.LEPlayer;
import eu.jaltano.player.LEPlayers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Executes the manual area reset.
 *
 * <p>The reset puts every participant into spectator mode, deactivates the area, drops each
 * participant's run tracker and bonuses, clears their chest items and teleports them back to the
 * area checkpoint, restores their original game mode, reactivates the area and starts a fresh run
 * tracker for every online participant. When more than one participant is online, all trackers
 * are marked as tainted.</p>
 */
public final class AreaResetService {

    private static AreaResetService instance;

    /** Area ids whose reset is currently being executed. */
    private final Set<Integer> resetInProgressAreaIds = new HashSet<>();

    /**
     * Private constructor for Singleton instance.
     */
    private AreaResetService() {
        // Prevent instantiation
    }

    /**
     * Singleton pattern implementation.
     *
     * @return AreaResetService instance
     */
    public static AreaResetService getInstance() {
        if (instance == null) {
            instance = new AreaResetService();
        }
        return instance;
    }

    /**
     * Returns whether a reset is currently being executed for the given area.
     *
     * @param areaId area id
     * @return true when the area is being reset
     */
    public boolean isResetInProgress(int areaId) {
        return resetInProgressAreaIds.contains(areaId);
    }

    /**
     * Handles a reset-button click by a player.
     *
     * @param player the clicking player
     */
    public void requestReset(Player player) {
        Area area = resolveActiveAreaOrSendRefusal(player);
        if (area == null) {
            return;
        }
        int areaId = area.getAreaId();
        // Force-activated areas refuse resets because the reset deactivates and reactivates the
        // area.
        if (AreaForceActivateService.getInstance().getForceActiveAreasIds().contains(areaId)) {
            TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_force_activated");
            return;
        }
        // The checkpoint is checked here so the player gets a message. executeReset repeats the
        // check but returns silently.
        if (area.getAreaCheckpointLocation() == null) {
            TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_no_checkpoint");
            return;
        }
        Set<Player> activePlayers = AreaPlayerComputingService.getInstance().getActivePlayers(areaId);
        boolean requesterIsActive = activePlayers.stream()
                .anyMatch(p -> p.getUniqueId().equals(player.getUniqueId()));
        if (!requesterIsActive) {
            TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_not_participant");
            return;
        }
        AreaResetVoteManager voteManager = AreaResetVoteManager.getInstance();
        // While a vote is open, any click, including one from the initiator, counts as an
        // acceptance instead of starting a new vote.
        if (voteManager.hasActiveVote(areaId)) {
            // An open vote counts this player's acceptance.
            voteManager.accept(area, player);
            return;
        }
        // A lone participant resets immediately without a vote.
        if (activePlayers.size() <= 1) {
            executeReset(area, activePlayers);
        } else {
            voteManager.startVote(area, player);
        }
    }

    /**
     * Executes the reset for the provided participants. Nothing happens when the participants are
     * null or empty, when the area has no checkpoint or when a reset is already in progress.
     *
     * @param area         the area to reset
     * @param participants the up-to-date list of active players
     */
    public void executeReset(Area area, Set<Player> participants) {
        int areaId = area.getAreaId();
        if (resetInProgressAreaIds.contains(areaId)) {
            return;
        }
        if (participants == null || participants.isEmpty()) {
            return;
        }
        Location checkpoint = area.getAreaCheckpointLocation();
        if (checkpoint == null) {
            return;
        }
        // Marking the area before any side effect makes re-entrant calls return early. While the
        // id is in this set, the vote manager's roster and deactivation hooks leave the vote
        // alone, so the spectator switch and the deactivation below cannot cancel anything
        // mid-reset.
        resetInProgressAreaIds.add(areaId);
        try {
            // The vote is closed first so that its expiry task cannot fire later and message
            // players about a vote that already succeeded.
            AreaResetVoteManager.getInstance().clearVote(areaId);

            Map<UUID, GameMode> originalGamemodes = new HashMap<>();
            for (Player participant : participants) {
                GameMode current = participant.getGameMode();
                originalGamemodes.put(participant.getUniqueId(), current);
                // The game mode is persisted before it is changed. If the reset stops before it is
                // cleared, restorePendingGamemode can later put the player back instead of leaving
                // them in spectator mode.
                PlayerGamemodeResetStore.getInstance().save(participant.getUniqueId(), current);
                // Spectator mode is set before the area is deactivated so participants cannot
                // interact with components while the area is torn down and rebuilt.
                participant.setGameMode(GameMode.SPECTATOR);
            }

            AreaLifecycleService lifecycle = AreaLifecycleService.getInstance();
            // Deactivation happens before the trackers and bonuses are dropped and activation
            // happens after. Trackers for the new run are created only once the area is active
            // again.
            lifecycle.deactivateLoadedArea(area);

            for (Player participant : participants) {
                UUID uuid = participant.getUniqueId();
                // Cancel the old tracker's step task and drop it so the next run starts clean.
                AreaPlayerRunTracker oldTracker = area.getStats().getTracker(uuid);
                if (oldTracker != null) {
                    // The step task is cancelled before the tracker is removed. Otherwise the
                    // dropped tracker's scheduled task would keep running.
                    oldTracker.cancelStepTask();
                }
                area.getStats().removeTracker(uuid);

                BonusRegistry.getInstance().clearPlayer(uuid);

                LEPlayer lePlayer = LEPlayers.getInstance().findLEPlayer(uuid);
                // Players who went offline are not teleported and their stored game mode record is
                // kept. restorePendingGamemode can use that record later to return them from
                // spectator mode.
                if (lePlayer != null && participant.isOnline()) {
                    lePlayer.getInventoryManager().getInventorySaveManager().clearChestItems();
                    lePlayer.teleportToNearestSafeLocation(checkpoint.clone());
                    // Put the player back into the game mode they had before the reset and
                    // remove the pending-restore record.
                    GameMode original = originalGamemodes.getOrDefault(uuid, GameMode.SURVIVAL);
                    participant.setGameMode(original);
                    PlayerGamemodeResetStore.getInstance().clear(uuid);
                }
            }

            lifecycle.activateLoadedArea(area);

            // Fresh per-player runs for the participants still online.
            int onlineParticipants = 0;
            for (Player participant : participants) {
                if (!participant.isOnline()) {
                    continue;
                }
                onlineParticipants++;
                area.getStats().addTracker(participant.getUniqueId(),
                        new AreaPlayerRunTracker(area, participant));
            }
            // Only taint when there is more than one online participant.
            if (onlineParticipants > 1) {
                // Runs with more than one online player are flagged as tainted, for example two
                // online participants give a count of 2.
                area.getStats().markAllTrackersAsTainted();
            }

            for (Player participant : participants) {
                if (participant.isOnline()) {
                    TranslationUtils.sendTranslatedMessage(participant, "messages.area_reset_done");
                }
            }
            JaltaNoPlugin.getInstance().getJaltaNoLogger().log(Level.FINE,
                    "Area {0} manually reset for {1} player(s).",
                    areaId, participants.size());
        } finally {
            // The flag is removed in finally so that an exception does not block future resets of
            // this area.
            resetInProgressAreaIds.remove(areaId);
        }
    }

    /**
     * Resolves the active area the player is in, with chat messages telling why otherwise.
     *
     * @param player the player
     * @return the active area, null when none
     */
    private Area resolveActiveAreaOrSendRefusal(Player player) {
        UnloadedArea unloadedArea;
        try {
            unloadedArea = AreaQueryService.getInstance().findUnloadedAreaByLocation(player.getLocation());
        } catch (NoAreaFoundException e) {
            TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_not_in_area");
            return null;
        }
        // The area must be both loaded and activated. getLoadedArea is called only after isLoaded
        // has been checked.
        if (!unloadedArea.isLoaded() || !unloadedArea.getLoadedArea().isActivated()) {
            TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_not_active");
            return null;
        }
        return unloadedArea.getLoadedArea();
    }
}
