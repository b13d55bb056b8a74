/*
 * Wraps a Bukkit item drop in the library's ItemDropEvent. The static transformer asks the item
 * event manager for the items it finds on the player for ItemDropEvent, then adds the dropped
 * stack if the item manager recognises it. It builds the wrapped event from that combined set, or
 * returns null when the set is empty and empty events are turned off. getTransformers hands the
 * transformer to the event wrapper library.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemDropEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;

public class ItemDropEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	// PlayerDropItemEvent -> ItemDropEvent
	public static final ItemEventTransformer<PlayerDropItemEvent, ItemDropEvent> PLAYER_DROP_ITEM_EVENT_ITEM_DROP_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(PlayerDropItemEvent.class, ItemDropEvent.class,
			(PlayerDropItemEvent event, ItemLib itemLib) -> {
				Player player = event.getPlayer();
				// The finest-level trace line runs only when transformer debug mode is on.
				if (itemLib.isTransformersDebugMode()) {
					itemLib.getLogger().finest("PLAYER_DROP_ITEM_EVENT_ITEM_DROP_EVENT_ITEM_EVENT_TRANSFORMER");
				}

				Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemDropEvent.class, player);
				// getItemDrop is the item entity spawned for the drop, so its stack is the one the
				// player threw.
				ItemStack droppedItemStack = event.getItemDrop().getItemStack();
				Item droppedItem = itemLib.getItemManager().getItem(droppedItemStack);
				// getItem gives null for a stack it does not map to a library item, and such a
				// stack is left out of the set.
				if (droppedItem != null) {
					foundItemsData.add(new FoundItemData(droppedItem, droppedItemStack, ItemSlot.DROPPED));
				}

				// If no items detected we don't send a event
				if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
					return null;

				// -------------- CREATE EVENT --------------
				return new ItemDropEvent(foundItemsData, player, event);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Each call builds a new set, but it always holds the same static transformer instance.
		return new HashSet<>(Collections.singletonList(PLAYER_DROP_ITEM_EVENT_ITEM_DROP_EVENT_ITEM_EVENT_TRANSFORMER));
	}
}
