/*
 * Wraps a Bukkit inventory click in the library's ItemInventoryClickEvent. Clicks by a non-Player
 * are dropped first. For a player, the transformer combines the items the item event manager finds
 * on them with the stack in the clicked slot, tagged INVENTORY_CLICKED, when that stack is a
 * library item. The wrapped event is built from the set, or null is returned when the set is empty
 * and empty events are off.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemInventoryClickEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ItemInventoryClickEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	// InventoryClickEvent -> ItemInventoryClickEvent
	public static final ItemEventTransformer<InventoryClickEvent, ItemInventoryClickEvent> INVENTORY_CLICK_EVENT_ITEM_INVENTORY_CLICK_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(InventoryClickEvent.class, ItemInventoryClickEvent.class,
			(InventoryClickEvent event, ItemLib itemLib) -> {
				// getWhoClicked returns a HumanEntity, so the cast below is only made after this
				// type check.
				if (!(event.getWhoClicked() instanceof Player))
					return null;
				Player player = (Player) event.getWhoClicked();
				// This check comes after the player filter, so clicks by a non-Player are never
				// logged.
				if (itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("INVENTORY_CLICK_EVENT_ITEM_INVENTORY_CLICK_EVENT_ITEM_EVENT_TRANSFORMER");

				Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemInventoryClickEvent.class, player);
				// getCurrentItem is the stack in the clicked slot, which may differ from the one
				// on the cursor.
				ItemStack clickedItemStack = event.getCurrentItem();
				Item clickedItem = itemLib.getItemManager().getItem(clickedItemStack);
				// An unrecognised or empty clicked slot adds nothing, but the player's computed
				// items still count toward the empty check.
				if (clickedItem != null) {
					foundItemsData.add(new FoundItemData(clickedItem, clickedItemStack, ItemSlot.INVENTORY_CLICKED));
				}

				// If no items detected we don't send a event
				if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
					return null;

				// -------------- CREATE EVENT --------------
				return new ItemInventoryClickEvent(foundItemsData, player, event);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Each call builds a new set, but it always holds the same static transformer instance.
		return new HashSet<>(Collections.singletonList(INVENTORY_CLICK_EVENT_ITEM_INVENTORY_CLICK_EVENT_ITEM_EVENT_TRANSFORMER));
	}
}
