/*
 * Relays area and component events to GlobalStatsUpdateService, passing on only the ids or
 * component type names it needs. Every handler runs at MONITOR priority with ignoreCancelled, so
 * stats change only for events that no other listener cancelled. The removal handler also cleans
 * up bonus ownership rows before reporting the removal.
 */
package eu.jaltano.area.stats.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.event.AreaComponentAddedEvent;
import eu.jaltano.area.event.AreaComponentRemovedEvent;
import eu.jaltano.area.event.AreaCreatedEvent;
import eu.jaltano.area.event.AreaDeletedEvent;
import eu.jaltano.area.event.PlayerEnteredAreaEvent;
import eu.jaltano.area.stats.service.GlobalStatsUpdateService;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.bonus.repository.BonusObtainedRepository;

import java.util.Collections;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Écoute les événements de zones et de composants pour tenir les statistiques globales à jour.
 */
public class GlobalStatsEventsListener implements Listener {

    /**
     * Building an instance registers it with the plugin manager, so only one instance should be
     * built; a second would receive every event and count it twice.
     */
    public GlobalStatsEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * MONITOR handlers run after all other priorities, so the cancelled state checked by
     * ignoreCancelled is final by the time this runs.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerEnteredArea(PlayerEnteredAreaEvent event) {
        GlobalStatsUpdateService.getInstance().onPlayerEnteredArea(
                event.getArea().getAreaId(),
                event.getPlayer().getUniqueId()
        );
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onAreaCreated(AreaCreatedEvent event) {
        GlobalStatsUpdateService.getInstance().onAreaCreated();
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onAreaDeleted(AreaDeletedEvent event) {
        GlobalStatsUpdateService.getInstance().onAreaDeleted(event.getAreaId());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onComponentAdded(AreaComponentAddedEvent event) {
        // The component type is passed as its enum name, the same form that onComponentRemoved
        // compares against ComponentType.BONUS.
        GlobalStatsUpdateService.getInstance().onComponentAdded(event.getComponent().getComponentType().name());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onComponentRemoved(AreaComponentRemovedEvent event) {
        String typeName = event.getComponent().getComponentType().name();
        List<String> bonusObtainerUUIDs;
        // Only bonus components have obtainers; the lookup runs before their rows are deleted so
        // those players can still be found.
        if (ComponentType.BONUS.name().equals(typeName)) {
            bonusObtainerUUIDs = BonusObtainedRepository.findPlayerUUIDsByComponentId(
                    event.getComponent().getComponentId()
            );
            BonusObtainedRepository.deleteByComponent(event.getComponent().getComponentId());
        } else {
            bonusObtainerUUIDs = Collections.emptyList();
        }
        // For non-bonus components the service receives an empty list, never null.
        GlobalStatsUpdateService.getInstance().onComponentRemoved(typeName, bonusObtainerUUIDs);
    }
}
