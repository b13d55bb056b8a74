package eu.jaltano.area.reset;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.common.message.TranslationUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages the manual area reset vote.
 *
 * <p>When a player clicks the reset button of an area with several active players, one open
 * vote per area is maintained: every still-active required player must accept within
 * {@value #EXPIRY_TICKS} ticks for the reset to execute. The vote is cancelled (notifying the
 * active players) when the area's roster changes, dropped when the area is deactivated, and
 * expires otherwise.</p>
 */
public final class AreaResetVoteManager {

    /** Vote expiry delay, in ticks (30 seconds). */
    private static final long EXPIRY_TICKS = 30L * 20L;

    private static AreaResetVoteManager instance;

    /** Active vote per area id (an area has at most one open vote). */
    private final Map<Integer, ResetVote> votesByAreaId = new HashMap<>();

    /**
     * Private constructor for Singleton instance.
     */
    private AreaResetVoteManager() {
        // Prevent instantiation
    }

    /**
     * Singleton pattern implementation.
     *
     * @return AreaResetVoteManager instance
     */
    public static AreaResetVoteManager getInstance() {
        if (instance == null) {
            instance = new AreaResetVoteManager();
        }
        return instance;
    }

    /**
     * Returns true when a vote is open for the given area.
     *
     * @param areaId area id
     * @return true when a vote is open
     */
    public boolean hasActiveVote(int areaId) {
        return votesByAreaId.containsKey(areaId);
    }

    /**
     * Starts a vote for the given area and records the acceptance of the initiator.
     *
     * @param area      the area
     * @param initiator the player who clicked the reset button
     */
    public void startVote(Area area, Player initiator) {
        int areaId = area.getAreaId();
        Set<UUID> required = AreaPlayerComputingService.getInstance().getActivePlayers(areaId).stream()
                .map(player -> player.getUniqueId())
                .collect(Collectors.toCollection(HashSet::new));
        ResetVote vote = new ResetVote(required);
        // The initiator counts as having accepted right away. If the roster shrank to only them,
        // the vote completes immediately.
        vote.accepted.add(initiator.getUniqueId());
        BukkitTask expiryTask = Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(),
                () -> onExpiry(areaId), EXPIRY_TICKS);
        vote.expiryTask = expiryTask;
        // The expiry task is scheduled before the vote is stored, but it runs at the earliest one
        // tick later, on the main thread, so the map entry exists by then.
        votesByAreaId.put(areaId, vote);
        broadcastCounter(area, vote);
        // This check is needed because required players who are no longer active do not block
        // completion.
        if (isComplete(areaId, vote)) {
            complete(area);
        }
    }

    /**
     * Records a player's acceptance of the open vote, executing the reset once every required
     * player has accepted.
     *
     * @param area   the area
     * @param player the accepting player
     */
    public void accept(Area area, Player player) {
        int areaId = area.getAreaId();
        ResetVote vote = votesByAreaId.get(areaId);
        if (vote == null) {
            return;
        }
        // Acceptance is not limited to required players. A non-required acceptor still raises the
        // accepted count shown by broadcastCounter.
        vote.accepted.add(player.getUniqueId());
        if (isComplete(areaId, vote)) {
            complete(area);
        } else {
            broadcastCounter(area, vote);
        }
    }

    /**
     * Returns true once every still-active required player has accepted the vote.
     */
    private boolean isComplete(int areaId, ResetVote vote) {
        Set<UUID> stillActive = AreaPlayerComputingService.getInstance().getActivePlayers(areaId)
                .stream().map(player -> player.getUniqueId()).collect(Collectors.toSet());
        // Required players who left the area are skipped. A vote needs acceptance only from
        // required players who are still active.
        for (UUID required : vote.required) {
            if (stillActive.contains(required) && !vote.accepted.contains(required)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Executes the reset and closes the vote.
     */
    private void complete(Area area) {
        Set<Player> participants = AreaPlayerComputingService.getInstance().getActivePlayers(area.getAreaId());
        // The reset uses the current active players, not the required set. executeReset clears
        // this vote itself.
        AreaResetService.getInstance().executeReset(area, participants);
    }

    /**
     * Broadcasts the "x/y accepted" counter message to the active players.
     */
    private void broadcastCounter(Area area, ResetVote vote) {
        int accepted = vote.accepted.size();
        // The total is the size of the required set at the start of the vote, so it does not
        // shrink when players leave without a roster change.
        int total = vote.required.size();
        for (Player player : AreaPlayerComputingService.getInstance().getActivePlayers(area.getAreaId())) {
            TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_vote_counter",
                    Integer.toString(accepted), Integer.toString(total));
        }
    }

    /**
     * Called when the active-players roster of an area changed: the open vote is cancelled since
     * its required set is not valid anymore.
     *
     * @param areaId the changed area id
     */
    public void onRosterChanged(int areaId) {
        // Roster changes caused by the reset itself, such as teleports, are ignored while the
        // reset is in progress.
        if (!hasActiveVote(areaId) || AreaResetService.getInstance().isResetInProgress(areaId)) {
            return;
        }
        for (Player player : AreaPlayerComputingService.getInstance().getActivePlayers(areaId)) {
            TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_vote_cancelled");
        }
        clearVote(areaId);
    }

    /**
     * Called when an area is deactivated: the open vote is dropped.
     *
     * @param areaId the deactivated area id
     */
    public void onAreaDeactivated(int areaId) {
        if (hasActiveVote(areaId) && !AreaResetService.getInstance().isResetInProgress(areaId)) {
            clearVote(areaId);
        }
    }

    private void onExpiry(int areaId) {
        ResetVote vote = votesByAreaId.get(areaId);
        if (vote == null) {
            return;
        }
        for (Player player : AreaPlayerComputingService.getInstance().getActivePlayers(areaId)) {
            TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_vote_expired");
        }
        // The vote is removed directly because the task firing now is the expiry task, so there is
        // nothing left to cancel.
        votesByAreaId.remove(areaId);
    }

    /**
     * Clears the open vote of an area and cancels its expiry task.
     *
     * @param areaId area id
     */
    public void clearVote(int areaId) {
        ResetVote vote = votesByAreaId.remove(areaId);
        if (vote != null && vote.expiryTask != null) {
            vote.expiryTask.cancel();
        }
    }

    /**
     * Open vote of an area: the required players (those active when the vote started) and the
     * ones who accepted.
     */
    private static final class ResetVote {

        private final Set<UUID> required;
        private final Set<UUID> accepted = new HashSet<>();
        private BukkitTask expiryTask;

        private ResetVote(Set<UUID> required) {
            this.required = required;
        }
    }
}
