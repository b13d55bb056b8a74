/*
 * Converts a Bukkit PrepareItemEnchantEvent into an ItemPrepareEnchantEvent for the enchanting
 * player. The lambda starts from the item data computed by the item event manager. If the item
 * manager recognizes the stack on the enchanting table as a custom item, it adds that stack tagged
 * with the ENCHANTING slot. It returns null only if the resulting set is still empty while empty
 * item events are disabled.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemPrepareEnchantEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;

public class ItemPrepareEnchantEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	/**
	 * {@link PrepareItemEnchantEvent} -> {@link ItemPrepareEnchantEvent}
	 */
	public static final ItemEventTransformer<PrepareItemEnchantEvent, ItemPrepareEnchantEvent> PREPARE_ITEM_ENCHANT_EVENT_ITEM_PREPARE_ENCHANT_EVENT_ITEM_EVENT_TRANSFORMER =
			new ItemEventTransformer<>(PrepareItemEnchantEvent.class, ItemPrepareEnchantEvent.class, (prepareItemEnchantEvent, itemLib) -> {

				// getEnchanter is typed as Player, so no instanceof check or viewer search comes
				// before the lookup.
				final Player player = prepareItemEnchantEvent.getEnchanter();

				if(itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("PREPARE_ITEM_ENCHANT_EVENT_ITEM_PREPARE_ENCHANT_EVENT_ITEM_EVENT_TRANSFORMER");

				final Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemPrepareEnchantEvent.class, player);

				//Add enchanting item
				final Item enchantingItem = itemLib.getItemManager().getItem(prepareItemEnchantEvent.getItem());
				// A null Item means the stack on the table is not a custom item. In that case only
				// the manager's computed entries remain.
				if(enchantingItem != null)
					foundItemsData.add(new FoundItemData(enchantingItem, prepareItemEnchantEvent.getItem(), ItemSlot.ENCHANTING));

				//if no listener and emptyEvent is disabled => do nothing
				if(!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() && foundItemsData.isEmpty())
					return null;

				return new ItemPrepareEnchantEvent(foundItemsData, player, prepareItemEnchantEvent);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		return new HashSet<>(Collections.singletonList(
				PREPARE_ITEM_ENCHANT_EVENT_ITEM_PREPARE_ENCHANT_EVENT_ITEM_EVENT_TRANSFORMER
		));
	}

}
