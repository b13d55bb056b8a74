/*
 * Wraps a Bukkit inventory open in the library's ItemInventoryOpenEvent. After filtering out a
 * non-Player opener, the transformer starts from the items the item event manager finds on the
 * player. It then scans every slot of the view's top inventory and adds each recognised stack
 * tagged IN_OPENED_INVENTORY. The event is built from the result, or null is returned when the set
 * is empty and empty events are off.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemInventoryOpenEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;
import fr.belbelia.itemlib.item.json.data.Item;
import fr.belbelia.itemlib.item.json.data.attr.slot.parent.ItemSlot;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class ItemInventoryOpenEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	// InventoryOpenEvent -> ItemInventoryOpenEvent
	public static final ItemEventTransformer<InventoryOpenEvent, ItemInventoryOpenEvent> INVENTORY_OPEN_EVENT_ITEM_INVENTORY_OPEN_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(InventoryOpenEvent.class, ItemInventoryOpenEvent.class,
			(InventoryOpenEvent event, ItemLib itemLib) -> {
				// event.getPlayer() is a HumanEntity here, so it is type-checked before the cast.
				HumanEntity humanEntity = event.getPlayer();
				if (!(humanEntity instanceof Player))
					return null;
				Player player = (Player) humanEntity;
				if (itemLib.isTransformersDebugMode()) {
					itemLib.getLogger().finest("INVENTORY_OPEN_EVENT_ITEM_INVENTORY_OPEN_EVENT_ITEM_EVENT_TRANSFORMER");
				}

				// Open inventory
				InventoryView openedInventory = event.getView();

				Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemInventoryOpenEvent.class, player);

				// Custom inv
				Inventory topInventory = openedInventory.getTopInventory();
				// getContents covers every slot. For example, a 27-slot chest gives 27 iterations,
				// with one getItem lookup each.
				for (ItemStack itemStack : topInventory.getContents()) {
					Item item = itemLib.getItemManager().getItem(itemStack);
					// Slots that are empty or hold unrecognised stacks are skipped. Each
					// recognised stack becomes its own entry.
					if (item != null) {
						foundItemsData.add(new FoundItemData(item, itemStack, ItemSlot.IN_OPENED_INVENTORY));
					}
				}
				// If no items detected we don't send a event
				if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
					return null;

				// -------------- CREATE EVENT --------------
				return new ItemInventoryOpenEvent(foundItemsData, player, event);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Each call builds a new set, but it always holds the same static transformer instance.
		return new HashSet<>(Collections.singletonList(INVENTORY_OPEN_EVENT_ITEM_INVENTORY_OPEN_EVENT_ITEM_EVENT_TRANSFORMER));
	}
}
