/*
 * Cancels an item click event whenever its player has any entry in the shared anti-spam map,
 * whether the stored flag is true or false.
 */
package fr.belbelia.itemlib.item.event.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.event.event.ItemClickEvent;

import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public class AntiSpamBeforeItemClickAction extends EventAction<ItemClickEvent> {

    public AntiSpamBeforeItemClickAction() {
        super(ItemClickEvent.class, (eventWrapperLib, handle, itemClickEvent) -> {
            // Get plugin object
            JavaPlugin javaPlugin = eventWrapperLib.getPlugin();

            // Get player anti spam map
            Map<UUID, Boolean> antiSpamMap = ItemLib.getInstance(javaPlugin).getItemManager().getItemEventManager().getAntiSpamMap();

            // Cancel if player contained in anti spam
            Boolean shouldForceCancel = antiSpamMap.get(itemClickEvent.getPlayer().getUniqueId());
            // Only presence matters here; the stored value is what the after-click action reads to
            // decide whether the Bukkit event is cancelled too.
            if (shouldForceCancel != null) itemClickEvent.setCancelled(true);
        });
    }
}
