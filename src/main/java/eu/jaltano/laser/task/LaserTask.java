package eu.jaltano.laser.task;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.controller.ComponentPeriodicUpdateController;
import eu.jaltano.area.service.area.AreaQueryService;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Repeating task that runs the periodic component steps (lasers, redstone, counters...) of every
 * activated area, once per tick.
 */
public class LaserTask extends BukkitRunnable {

    /**
     * Both values are in server ticks: the first run comes after a second, then one run per tick.
     */
    public static final int UPDATE_DELAY = 20;
    /**
     * With a period of 1, the task runs up to 20 times a second, once per server tick.
     */
    public static final int UPDATE_PERIOD = 1;

    /**
     * Schedules the task; creating it is all the registration it needs.
     */
    public LaserTask() {
        // Each new LaserTask schedules another repeating run, so build only one.
        runTaskTimer(JaltaNoPlugin.getInstance(), UPDATE_DELAY, UPDATE_PERIOD);
    }

    @Override
    public void run() {
        ComponentPeriodicUpdateController controller = ComponentPeriodicUpdateController.getInstance();
        // Areas are updated in the order findAllActivatedAreas returns them.
        for (Area area : AreaQueryService.getInstance().findAllActivatedAreas()) {
            controller.update(area);
        }
        // Once every area has had its steps for this tick.
        controller.postUpdate();
    }
}
