/*
 * Follows one player's run through one area from entry to exit. The constructor records the entry
 * time and starts a repeating scheduler task that turns the distance walked into a step count
 * every 30 ticks. Other code adds to the action count and may mark the run as tainted. When the
 * player leaves, onPlayerLeft stops the task, hands every counter to the victory service and
 * records a non-victory run only if that service reports no win, then clears the player's bonuses.
 */
package eu.jaltano.area.stats.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.event.PlayerLeftAreaEvent;
import eu.jaltano.area.service.area.AreaVictoryValidationService;
import eu.jaltano.area.stats.service.GlobalStatsUpdateService;
import eu.jaltano.component.bonus.BonusRegistry;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class AreaPlayerRunTracker {

    private final Area area;
    private final UUID playerUUID;
    private final LocalDateTime playerEnteredAreaDateTime;
    private int taskId;
    private int nbStep;
    private int nbAction;
    private Location currentLocation;
    private double lastDistance;
    private boolean tainted;

    public AreaPlayerRunTracker(Area area, Player player) {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        this.area = area;
        this.playerUUID = player.getUniqueId();
        this.nbStep = 0;
        this.nbAction = 0;
        this.playerEnteredAreaDateTime = LocalDateTime.now();
        this.currentLocation = player.getLocation();
        this.lastDistance = 0;
        this.tainted = false;
        // A taskId of -1 means no step task is scheduled; both the task itself and cancelStepTask
        // check for it before cancelling.
        this.taskId = -1;
        this.taskId = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            Location playerNewLocation = player.getLocation();
            World previousWorld = currentLocation.getWorld();
            World newWorld = playerNewLocation.getWorld();
            // Bukkit's Location.distance throws when the two locations are in different worlds, so
            // on a world change the task cancels itself and steps stop counting for the rest of
            // the run.
            if (previousWorld == null || newWorld == null || !previousWorld.getUID().equals(newWorld.getUID())) {
                if (taskId != -1) {
                    plugin.getServer().getScheduler().cancelTask(taskId);
                    taskId = -1;
                }
                return;
            }
            // The fraction below one block carries over: with lastDistance 0.3 and a 2.6 block
            // move, distance is 2.9, nbStep grows by 2 and lastDistance becomes 0.9; a move under
            // one block leaves currentLocation in place so the next sample measures from it again.
            double distance = playerNewLocation.distance(currentLocation) + lastDistance;
            if (distance >= 1) {
                nbStep += (int) Math.floor(distance);
                lastDistance = distance % 1;
                currentLocation = player.getLocation();
            }
        }, 0, 30).getTaskId();
    }

    public void onPlayerLeft(Player player, PlayerLeftAreaEvent event) {
        // Stopping the task first freezes nbStep before it is read below.
        cancelStepTask();
        Duration duration = Duration.between(playerEnteredAreaDateTime, LocalDateTime.now());
        boolean won = AreaVictoryValidationService.getInstance().checkAndProcessVictory(
                player, event, area, playerEnteredAreaDateTime, nbStep, nbAction, tainted);
        if (!won) {
            GlobalStatsUpdateService.getInstance().onPlayerLeftAreaNoVictory(
                    area.getAreaId(), playerUUID, duration, nbStep, nbAction);
        }
        BonusRegistry.getInstance().clearPlayer(playerUUID);
    }

    public void cancelStepTask() {
        if (taskId != -1) {
            JaltaNoPlugin.getInstance().getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    public void incrementNbAction() {
        nbAction++;
    }

    public boolean isTainted() {
        return tainted;
    }

    public void markAsTainted() {
        this.tainted = true;
    }

}
