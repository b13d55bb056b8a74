/*
 * Converts a Bukkit PlayerSwapHandItemsEvent into an ItemSwapHandEvent. The lambda starts from the
 * item data computed for the player. It then adds an entry for each of the two swapped stacks that
 * the item manager recognizes as a custom item. It returns null only when the final set is empty
 * while empty item events are disabled.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemSwapHandEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class ItemSwapHandTransformerList implements IEventTransformerList<ItemEventTransformer> {

	/**
	 * {@link PlayerSwapHandItemsEvent} -> {@link ItemSwapHandEvent}
	 */
	public static final ItemEventTransformer<PlayerSwapHandItemsEvent, ItemSwapHandEvent> PLAYER_SWAP_HAND_ITEMS_EVENT_ITEM_SWAP_HAND_EVENT_ITEM_EVENT_TRANSFORMER =
			new ItemEventTransformer<>(PlayerSwapHandItemsEvent.class, ItemSwapHandEvent.class, (eventPlayerSwapHandItems, itemLib) -> {

				final Player player = eventPlayerSwapHandItems.getPlayer();

				if(itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("PLAYER_SWAP_HAND_ITEMS_EVENT_ITEM_SWAP_HAND_EVENT_ITEM_EVENT_TRANSFORMER");

				final Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemSwapHandEvent.class, player);

				//Main hand
				final Item mainHandItem = itemLib.getItemManager().getItem(eventPlayerSwapHandItems.getOffHandItem());
				// In Bukkit, getOffHandItem is the stack that will be in the off hand after the
				// swap, which is the stack leaving the main hand.
				if(mainHandItem != null)
					foundItemsData.add(new FoundItemData(mainHandItem, eventPlayerSwapHandItems.getOffHandItem(), ItemSlot.HAND_SWAPPED));

				//Off hand
				final Item offHandItem = itemLib.getItemManager().getItem(eventPlayerSwapHandItems.getMainHandItem());
				// Both stacks get the same HAND_SWAPPED slot, so the slot alone does not tell a
				// listener which hand a stack ends up in.
				if(offHandItem != null)
					foundItemsData.add(new FoundItemData(offHandItem, eventPlayerSwapHandItems.getMainHandItem(), ItemSlot.HAND_SWAPPED));

				//if no listener and emptyEvent is disabled => do nothing
				if(!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() && foundItemsData.isEmpty())
					return null;

				return new ItemSwapHandEvent(foundItemsData, player, eventPlayerSwapHandItems);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		return new HashSet<>(Collections.singletonList(
				PLAYER_SWAP_HAND_ITEMS_EVENT_ITEM_SWAP_HAND_EVENT_ITEM_EVENT_TRANSFORMER
		));
	}

}
