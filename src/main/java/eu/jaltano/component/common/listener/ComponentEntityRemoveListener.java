package eu.jaltano.component.common.listener;

import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;

import eu.jaltano.area.manager.AreaComponentManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * The Component Entity Removing Listener. Informs the area component manager when an entity leaves the world.
 */
public class ComponentEntityRemoveListener implements Listener {

    /**
     * Passes the removed entity's UUID to the area component manager.
     *
     * @param event which has been triggered.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityRemoveFromWorld(EntityRemoveFromWorldEvent event) {
        // MONITOR priority runs this after all other handlers. Every removal from the world is
        // forwarded, whatever its cause, and only the UUID is passed on.
        AreaComponentManager.getInstance().removeEntity(event.getEntity().getUniqueId());
    }
}
