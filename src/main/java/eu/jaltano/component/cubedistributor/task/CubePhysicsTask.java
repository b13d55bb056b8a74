/*
 * Runs one cube physics step per server tick for every activated area. Constructing an instance is
 * enough to schedule it. Each area is stepped in isolation, so an error in one is logged and does
 * not stop the others.
 */
package eu.jaltano.component.cubedistributor.task;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.component.cubedistributor.service.CubePhysicsService;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Repeating task that performs a cube physics step for every activated area.
 */
public class CubePhysicsTask extends BukkitRunnable {

    public CubePhysicsTask() {
        // Scheduling from the constructor means each new instance adds another timer: the first
        // run comes after 20 ticks, then one run every tick.
        runTaskTimer(JaltaNoPlugin.getInstance(), 20, 1);
    }

    @Override
    public void run() {
        for (Area area : AreaQueryService.getInstance().findAllActivatedAreas()) {
            // The try sits inside the loop, so one area that throws is logged with its id and the
            // remaining areas still step in the same tick.
            try {
                CubePhysicsService.getInstance().stepArea(area);
            } catch (Exception exception) {
                JaltaNoPlugin.getInstance().getJaltaNoLogger().severe("Error during cube physics step for area " + area.getAreaId(), exception);
            }
        }
    }
}
