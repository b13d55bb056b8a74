/*
 * On an item drop, records the player in the anti-spam map that the item event manager shares with
 * the click actions, stores whether the drop was cancelled, and removes the entry two server ticks
 * later; item clicks within that window are cancelled by the click actions.
 */
package fr.belbelia.itemlib.item.event.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.event.ItemEventManager;
import fr.belbelia.itemlib.item.event.event.ItemDropEvent;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiItemClickEventAfterItemDropAction extends EventAction<ItemDropEvent> {

    public AntiItemClickEventAfterItemDropAction() {
        super(ItemDropEvent.class, (eventWrapperLib, handle, itemDropEvent) -> {
            // Get plugin object
            JavaPlugin javaPlugin = eventWrapperLib.getPlugin();

            // Get item event manager
            ItemEventManager itemEventManager = ItemLib.getInstance(javaPlugin).getItemManager().getItemEventManager();

            // Force cancel ItemClickEvent
            Map<UUID, Boolean> antiSpamMap = itemEventManager.getAntiSpamMap();
            Boolean shouldForceCancel = antiSpamMap.get(itemDropEvent.getPlayer().getUniqueId());
            // An existing entry is left untouched, so whichever action records first sets the
            // value and owns the single scheduled removal.
            if (shouldForceCancel == null) {
                antiSpamMap.put(itemDropEvent.getPlayer().getUniqueId(), itemDropEvent.isCancelled());

                // The delay is in server ticks, so 2 is about 100 ms at the normal 20 ticks per
                // second.
                Bukkit.getScheduler().runTaskLater(javaPlugin, () -> {
                    antiSpamMap.remove(itemDropEvent.getPlayer().getUniqueId());
                }, 2);
            }
        });
    }
}
