/*
 * Wraps a Bukkit hotbar slot change in the library's ItemHeldEvent. Unlike the other transformers,
 * it does not start from the manager's computed items. Its set holds only the stack in the slot
 * being switched to, tagged HELD_TAKE_IN, and the stack in the slot being left, tagged
 * HELD_TAKE_OUT. The event is built from that set, or null is returned when nothing is recognised
 * and empty events are off.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemHeldEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.PlayerInventory;

public class ItemHeldTransformerList implements IEventTransformerList<ItemEventTransformer> {

	// PlayerItemHeldEvent -> ItemHeldEvent
	public static final ItemEventTransformer<PlayerItemHeldEvent, ItemHeldEvent> PLAYER_ITEM_HELD_EVENT_ITEM_HELD_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(PlayerItemHeldEvent.class, ItemHeldEvent.class,
			(PlayerItemHeldEvent event, ItemLib itemLib) -> {
				Player player = event.getPlayer();
				if (itemLib.isTransformersDebugMode()) {
					itemLib.getLogger().finest("PLAYER_ITEM_HELD_EVENT_ITEM_HELD_EVENT_ITEM_EVENT_TRANSFORMER");
				}
				// Both slots are read from the player's own inventory by their slot numbers.
				PlayerInventory playerInventory = player.getInventory();

				// A fresh set is used so the event carries only the two hotbar stacks.
				Set<FoundItemData> foundItemDataSet = new HashSet<>();

				// Take in
				int newSlot = event.getNewSlot();
				// getItem runs once here and again when the FoundItemData is built, so both calls
				// read the same slot.
				Item newItem = itemLib.getItemManager().getItem(playerInventory.getItem(newSlot));
				if (newItem != null) {
					foundItemDataSet.add(new FoundItemData(newItem, playerInventory.getItem(newSlot), ItemSlot.HELD_TAKE_IN));
				}

				// Take out
				int previousSlot = event.getPreviousSlot();
				// For example, switching from slot 0, which holds a library item, to an empty slot
				// 3 gives one HELD_TAKE_OUT entry and no HELD_TAKE_IN entry.
				Item previousItem = itemLib.getItemManager().getItem(playerInventory.getItem(previousSlot));
				if (previousItem != null) {
					foundItemDataSet.add(new FoundItemData(previousItem, playerInventory.getItem(previousSlot), ItemSlot.HELD_TAKE_OUT));
				}

				// If no items detected we don't send a event
				if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemDataSet.isEmpty()) {
					return null;
				}

				// -------------- CREATE EVENT --------------
				return new ItemHeldEvent(foundItemDataSet, player, event);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Each call builds a new set, but it always holds the same static transformer instance.
		return new HashSet<>(Collections.singletonList(PLAYER_ITEM_HELD_EVENT_ITEM_HELD_EVENT_ITEM_EVENT_TRANSFORMER));
	}
}
