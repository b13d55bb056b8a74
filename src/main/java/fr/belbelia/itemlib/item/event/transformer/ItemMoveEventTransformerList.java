/*
 * Wraps a Bukkit player move in the library's ItemMoveEvent, keeping only moves that cover at
 * least one block of distance. When a move passes that check, the transformer takes the items the
 * item event manager finds on the player. It builds the event with both end locations, or returns
 * null when the set is empty and empty events are off.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemMoveEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

public class ItemMoveEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	// PlayerMoveEvent -> ItemMoveEvent
	public static final ItemEventTransformer<PlayerMoveEvent, ItemMoveEvent> PLAYER_MOVE_EVENT_ITEM_MOVE_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(PlayerMoveEvent.class, ItemMoveEvent.class,
			(PlayerMoveEvent event, ItemLib itemLib) -> {

				Player player = event.getPlayer();
				if (itemLib.isTransformersDebugMode()) {
					itemLib.getLogger().finest("PLAYER_MOVE_EVENT_ITEM_MOVE_EVENT_ITEM_EVENT_TRANSFORMER");
				}

				// -------------- CHECK RULES - TECH NEEDED --------------
				Location from = event.getFrom();
				Location to = event.getTo();
				// Location.subtract changes its receiver in place, so cloning keeps the event's
				// own destination unchanged.
				Location moveDirection = to.clone().subtract(from);
				// length is the straight-line distance. For example, from (0,64,0) to (0.3,64,0.4)
				// gives 0.5 and returns null, while a move to (0.6,64,0.8) gives 1.0 and goes on.
				if (moveDirection.length() < 1) // We do this to only listen to big moves
					return null;
				// -------------- CHECK RULES - TECH NEEDED --------------

				Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemMoveEvent.class, player);

				// If no items detected we don't send a event
				if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.size() <= 0)
					return null;

				// -------------- CREATE EVENT --------------
				return new ItemMoveEvent(foundItemsData, player, event, from, to);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		return new HashSet<>();
	}
}
