/*
 * Wraps a Bukkit entity item pickup in the library's ItemPickupEvent. Pickups by a non-Player
 * entity are dropped. For a player, the transformer combines the items the item event manager
 * finds on them with the picked-up stack, tagged PICKED_UP, when the item manager recognises it.
 * The wrapped event is built from that set, or null is returned when the set is empty and empty
 * events are off. getTransformers exposes the transformer.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemPickupEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;

public class ItemPickupEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	// EntityPickupItemEvent -> ItemPickupEvent
	public static final ItemEventTransformer<EntityPickupItemEvent, ItemPickupEvent> ENTITY_PICKUP_ITEM_EVENT_ITEM_PICKUP_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(EntityPickupItemEvent.class, ItemPickupEvent.class,
			(EntityPickupItemEvent event, ItemLib itemLib) -> {
				// EntityPickupItemEvent also fires for mobs picking up items, and those cases
				// produce no wrapped event.
				if (!(event.getEntity() instanceof Player)) {
					return null;
				}
				Player player = (Player) event.getEntity();
				if (itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("ENTITY_PICKUP_ITEM_EVENT_ITEM_PICKUP_EVENT_ITEM_EVENT_TRANSFORMER");

				Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemPickupEvent.class, player);
				// The stack is read from the ground item entity being collected.
				ItemStack pickedUpItemStack = event.getItem().getItemStack();
				Item pickedUpItem = itemLib.getItemManager().getItem(pickedUpItemStack);
				// For example, if the player carries nothing the manager tracks, a recognised
				// pickup still gives a set of size 1, so the event is sent.
				if (pickedUpItem != null) {
					foundItemsData.add(new FoundItemData(pickedUpItem, pickedUpItemStack, ItemSlot.PICKED_UP));
				}

				// If no items detected we don't send a event
				if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
					return null;

				// -------------- CREATE EVENT --------------
				return new ItemPickupEvent(foundItemsData, player, event);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Each call builds a new set, but it always holds the same static transformer instance.
		return new HashSet<>(Collections.singletonList(ENTITY_PICKUP_ITEM_EVENT_ITEM_PICKUP_EVENT_ITEM_EVENT_TRANSFORMER));
	}
}
