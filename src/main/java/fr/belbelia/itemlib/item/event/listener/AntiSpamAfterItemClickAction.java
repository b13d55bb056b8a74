/*
 * Records each item click in the shared anti-spam map for two server ticks and carries
 * cancellation over to the underlying Bukkit event. The first click in a window stores its own
 * cancelled flag and, if cancelled, cancels the Bukkit event; later clicks in that window cancel
 * their Bukkit event only when the stored flag is true.
 */
package fr.belbelia.itemlib.item.event.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.event.ItemEventManager;
import fr.belbelia.itemlib.item.event.event.ItemClickEvent;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiSpamAfterItemClickAction extends EventAction<ItemClickEvent> {

    public AntiSpamAfterItemClickAction() {
        super(ItemClickEvent.class, (eventWrapperLib, handle, itemClickEvent) -> {
            // Get plugin object
            JavaPlugin javaPlugin = eventWrapperLib.getPlugin();

            // Get item event manager
            ItemEventManager itemEventManager = ItemLib.getInstance(javaPlugin).getItemManager().getItemEventManager();

            // Force cancel ItemClickEvent
            Map<UUID, Boolean> antiSpamMap = itemEventManager.getAntiSpamMap();
            Boolean shouldForceCancel = antiSpamMap.get(itemClickEvent.getPlayer().getUniqueId());
            if (shouldForceCancel == null) {
                antiSpamMap.put(itemClickEvent.getPlayer().getUniqueId(), itemClickEvent.isCancelled());

                Bukkit.getScheduler().runTaskLater(javaPlugin, () -> {
                    antiSpamMap.remove(itemClickEvent.getPlayer().getUniqueId());
                }, 2);

                // "I cancel you, you cancel me" system for anti spam
                if (itemClickEvent.isCancelled()) {
                    itemClickEvent.setBukkitEventCancelled(true);
                }
            } else if (shouldForceCancel) {
                itemClickEvent.setBukkitEventCancelled(true);
            }
        });
    }
}
