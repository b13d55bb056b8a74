/*
 * When an item projectile is launched, links the projectile entity to the items that launched it:
 * each found item becomes an item source holding its item definition, stack and slot, and the
 * resulting set is registered with the projectiles manager given to the constructor.
 */
package fr.belbelia.itemlib.item.event.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.ItemProjectilesManager;
import fr.belbelia.itemlib.item.event.event.ItemProjectileLaunchEvent;

import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.Projectile;

public class ItemInformationEncoderOnProjectileLaunchAction extends EventAction<ItemProjectileLaunchEvent> {

    public ItemInformationEncoderOnProjectileLaunchAction(ItemProjectilesManager itemProjectilesManager) {
        super(ItemProjectileLaunchEvent.class, (eventWrapperLib, handle, itemProjectileLaunchEvent) -> {
            // Get plugin object
            ItemLib itemLib = ItemLib.getInstance(eventWrapperLib.getPlugin());

            // Get Json Manager
            itemLib.getJsonManager();

            Set<FoundItemData> foundItemsData = itemProjectileLaunchEvent.getItems();
            itemProjectileLaunchEvent.getPlayer();
            Projectile projectile = itemProjectileLaunchEvent.getProjectileLaunchEvent().getEntity();

            // Register all projectiles information
            Set<ItemProjectilesManager.ItemSource> mappedItemSources = foundItemsData.stream().map(foundItemData -> new ItemProjectilesManager.ItemSource(foundItemData.getItem(), foundItemData.getItemStack(), foundItemData.getSlot())).collect(Collectors.toSet());
            // The whole set is registered for this projectile in a single call.
            itemProjectilesManager.registerAll(projectile, mappedItemSources);
        });
    }
}
