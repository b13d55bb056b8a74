/*
 * Wraps a Bukkit enchanting-table event in the library's ItemEnchantEvent. The transformer starts
 * from the items the item event manager finds on the enchanting player, then adds the item being
 * enchanted, tagged ENCHANTED, if the item manager knows it. When the set stays empty and empty
 * events are off, the transformer returns null instead of an event. getTransformers exposes this
 * one transformer to the event wrapper library.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemEnchantEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.enchantment.EnchantItemEvent;

public class ItemEnchantEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	/**
	 * Positions 0, 1 and 2 name the left, middle and right entries in left-to-right order.
	 */
	public static final int LEFT_ITEM_INDEX = 0;
	public static final int MIDDLE_ITEM_INDEX = 1;
	public static final int RIGHT_ITEM_INDEX = 2;


	// EnchantItemEvent -> ItemEnchantEvent
	public static final ItemEventTransformer<EnchantItemEvent, ItemEnchantEvent> ENCHANT_ITEM_EVENT_ITEM_ENCHANT_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(EnchantItemEvent.class, ItemEnchantEvent.class,
			(EnchantItemEvent event, ItemLib itemLib) -> {
				Player player = event.getEnchanter();
				if (itemLib.isTransformersDebugMode()) {
					itemLib.getLogger().finest("ENCHANT_ITEM_EVENT_ITEM_ENCHANT_EVENT_ITEM_EVENT_TRANSFORMER");
				}

				// Keying the lookup by ItemEnchantEvent lets the manager pick the items that
				// matter for this event type.
				Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemEnchantEvent.class, player);

				// getEnchanter is the player, while event.getItem() is the stack on the table,
				// which may not be in the player's inventory.
				Item enchantingItem = itemLib.getItemManager().getItem(event.getItem());
				if (enchantingItem != null) {
					foundItemsData.add(new FoundItemData(enchantingItem, event.getItem(), ItemSlot.ENCHANTED));
				}

				// If no items detected we don't send a event
				if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.isEmpty()) {
					return null;
				}

				// -------------- CREATE EVENT --------------
				return new ItemEnchantEvent(foundItemsData, player, event);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Each call builds a new set, but it always holds the same static transformer instance.
		return new HashSet<>(Collections.singletonList(ENCHANT_ITEM_EVENT_ITEM_ENCHANT_EVENT_ITEM_EVENT_TRANSFORMER));
	}
}
