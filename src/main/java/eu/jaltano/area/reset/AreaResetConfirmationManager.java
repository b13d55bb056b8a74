package eu.jaltano.area.reset;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.message.TranslationUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles the double-click confirmation of the reset item. The first click
 * arms a pending confirmation; if no second click follows within
 * {@code FAST_TICKS} the player is prompted, and the pending state expires
 * {@code SLOW_TICKS} later. A second click while pending requests the reset.
 */
public final class AreaResetConfirmationManager {

    /**
     * At 20 ticks per second, 30 ticks is 1.5 s, and the pending state ends 230 ticks (11.5 s)
     * after the first click.
     */
    private static final long FAST_TICKS = 30L;
    private static final long SLOW_TICKS = 200L;

    private static AreaResetConfirmationManager instance;

    /**
     * Only touched from the server thread, since click handling and runTaskLater callbacks both
     * run there, so a plain HashMap is enough.
     */
    private final Map<UUID, Pending> pendingByPlayer = new HashMap<>();

    private AreaResetConfirmationManager() {
    }

    public static AreaResetConfirmationManager getInstance() {
        if (instance == null) {
            instance = new AreaResetConfirmationManager();
        }
        return instance;
    }

    /**
     * Handles a right-click on the reset item.
     *
     * @param player the player who clicked
     */
    public void onItemClick(Player player) {
        UUID uuid = player.getUniqueId();

        Integer areaId = currentAreaId(player);
        // currentAreaId is null outside any area, so this one-click shortcut applies only inside
        // an area.
        if (areaId != null && AreaResetVoteManager.getInstance().hasActiveVote(areaId)) {
            // A vote is already active in the current area: a single click is enough.
            cancelPending(uuid);
            AreaResetService.getInstance().requestReset(player);
            return;
        }

        Pending pending = pendingByPlayer.get(uuid);
        if (pending != null) {
            cancelPending(uuid);
            AreaResetService.getInstance().requestReset(player);
            return;
        }

        Pending newPending = new Pending();
        newPending.promptTask = Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
            // The identity check stops a task from an earlier window from acting on a newer window
            // for the same player.
            if (pendingByPlayer.get(uuid) == newPending) {
                TranslationUtils.sendTranslatedMessage(player, "messages.area_reset_confirm_prompt");
            }
        }, FAST_TICKS);
        newPending.expiryTask = Bukkit.getScheduler().runTaskLater(JaltaNoPlugin.getInstance(), () -> {
            if (pendingByPlayer.get(uuid) == newPending) {
                pendingByPlayer.remove(uuid);
            }
        }, SLOW_TICKS + FAST_TICKS);
        pendingByPlayer.put(uuid, newPending);
    }

    /**
     * Cancels any pending confirmation window for a player.
     *
     * @param uuid the player uuid
     */
    public void cancelPending(UUID uuid) {
        Pending pending = pendingByPlayer.remove(uuid);
        if (pending != null) {
            pending.cancelTasks();
        }
    }

    /**
     * Returns null when no area contains the player's location.
     */
    private Integer currentAreaId(Player player) {
        try {
            UnloadedArea area = AreaQueryService.getInstance().findUnloadedAreaByLocation(player.getLocation());
            return area.getAreaId();
        } catch (NoAreaFoundException e) {
            return null;
        }
    }

    private static final class Pending {
        private BukkitTask promptTask;
        private BukkitTask expiryTask;

        private void cancelTasks() {
            if (promptTask != null) {
                promptTask.cancel();
            }
            if (expiryTask != null) {
                expiryTask.cancel();
            }
        }
    }

}
