/*
 * Bukkit listener that checks converted item events against players barred from items. The
 * constructor resolves the ItemLib instance, its transformer manager and the
 * ItemEventTransformerHandler from the wrapper's plugin. postTest lets non-item events through. If
 * any found item is barred for this player and source/destination event pair, the handler strips
 * the barred items and the event goes on only if items remain.
 */
package fr.belbelia.itemlib.item.event.transformer.handler;

import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.transformer.EventTransformerManager;
import fr.belbelia.eventwrapperlib.transformer.handler.bukkit.BukkitEventListener;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.json.data.Item;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class ItemBukkitEventListener<T extends Event> extends BukkitEventListener<T> {
    private ItemLib itemLib;
    private EventTransformerManager eventTransformerManager;
    private ItemEventTransformerHandler eventHandler;

    protected ItemBukkitEventListener(EventWrapperLib eventWrapperLib, Class<T> eventClass) {
        super(eventWrapperLib, eventClass);
        this.itemLib = ItemLib.getInstance(eventWrapperLib.getPlugin());
        this.eventTransformerManager = itemLib.getEventTransformerManager();
        this.eventHandler = this.eventTransformerManager.getEventHandler(ItemEventTransformerHandler.class, false);
    }

    @Override
    protected boolean postTest(T castedEvent, Event newEvent) {
        // Only AItemEvent instances carry items to check; anything else goes through unchanged.
        if(!(newEvent instanceof AItemEvent)) return true;

        AItemEvent itemEvent = (AItemEvent) newEvent;
        Player player = itemEvent.getPlayer();

        Set<FoundItemData> itemsFound = itemEvent.getItems();

        boolean isPlayerBanned = itemsFound.stream().anyMatch(foundItemData -> {
            Item item = foundItemData.getItem();
            // Both the source and the destination event classes are passed, so a ban can target
            // one conversion path only.
            return eventHandler.isPlayerBanned(player, item, castedEvent.getClass(), itemEvent.getClass(), itemEvent);
        });
        if(isPlayerBanned) {
            //purge les items bannis de l'event
            this.eventHandler.purgeItemEventOfBannedItems(player, itemEvent);

            //retourner true si il reste des items à envoyer
            return !itemEvent.getItems().isEmpty();
        }
        // With no barred item the event goes through even if its item set is empty.
        return true;
    }
}
