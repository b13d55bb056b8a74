/*
 * Drives periodic area updates by calling the controller's update on a repeating Bukkit timer.
 */
package eu.jaltano.area.task;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.controller.AreaPeriodicUpdateController;

import org.bukkit.scheduler.BukkitRunnable;

public class AreaTask extends BukkitRunnable {

    public static final int UPDATE_DELAY = 10;
    public static final int UPDATE_PERIOD = 10;

    public AreaTask() {
        // Scheduling happens on construction: the first run comes after 10 ticks, then one every
        // 10 ticks.
        runTaskTimer(JaltaNoPlugin.getInstance(), UPDATE_DELAY, UPDATE_PERIOD);
    }

    @Override
    public void run() {
        AreaPeriodicUpdateController.getInstance().update();
    }
}
