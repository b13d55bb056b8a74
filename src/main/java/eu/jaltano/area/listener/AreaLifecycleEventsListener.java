/*
 * Hands world load and unload events and area-link events to the area lifecycle service singleton,
 * keyed by the event's world or by the two linked area ids. All three handlers run at HIGHEST
 * priority and skip cancelled events.
 */
package eu.jaltano.area.listener;

import eu.jaltano.area.event.AreaLinkedEvent;
import eu.jaltano.area.service.area.AreaLifecycleService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;

public class AreaLifecycleEventsListener implements Listener {

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onWorldLoadEvent(WorldLoadEvent event) {
        AreaLifecycleService.getInstance().loadAreasOfWorld(event.getWorld());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onWorldUnloadEvent(WorldUnloadEvent event) {
        AreaLifecycleService.getInstance().unloadAreasFromWorld(event.getWorld());

    }

    /**
     * AreaManager.linkAreas fires this event only after both areas have stored each other's id, so
     * both ids refer to areas already in its id index.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onAreaLink(AreaLinkedEvent event) {
        int firstAreaId = event.getFirstAreaId();
        int secondAreaId = event.getSecondAreaId();
        // Both sides are passed separately, because either linked area may be the one that still
        // needs loading.
        AreaLifecycleService.getInstance().loadUnloadedArea(firstAreaId);
        AreaLifecycleService.getInstance().loadUnloadedArea(secondAreaId);
    }

}
