/*
 * Converts a Bukkit PlayerToggleFlightEvent into an ItemToggleFlightEvent for the toggling player.
 * The lambda reads the player and the requested flight state, then collects the item data the item
 * event manager computes for ItemToggleFlightEvent and that player. It returns null instead of an
 * event when that set is empty and empty item events are disabled.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemToggleFlightEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleFlightEvent;

public class ItemToggleFlightEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	/**
	 * {@link PlayerToggleFlightEvent} -> {@link ItemToggleFlightEvent}
	 */
	public static final ItemEventTransformer<PlayerToggleFlightEvent, ItemToggleFlightEvent> PLAYER_TOGGLE_FLIGHT_EVENT_ITEM_TOGGLE_FLIGHT_EVENT_ITEM_EVENT_TRANSFORMER =
			new ItemEventTransformer<>(PlayerToggleFlightEvent.class, ItemToggleFlightEvent.class, (playerToggleFlightEvent, itemLib) -> {
				final Player player = playerToggleFlightEvent.getPlayer();

				if(itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("PLAYER_TOGGLE_FLIGHT_EVENT_ITEM_TOGGLE_FLIGHT_EVENT_ITEM_EVENT_TRANSFORMER");

				// isFlying is the state the player is switching to. It is read from the Bukkit
				// event and passed to the wrapped event as its own argument.
				final boolean isFlying = playerToggleFlightEvent.isFlying();
				final Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemToggleFlightEvent.class, player);

				//if no listener and emptyEvent is disabled => do nothing
				if(!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() && foundItemsData.size() <= 0)
					return null;

				return new ItemToggleFlightEvent(foundItemsData, player, playerToggleFlightEvent, isFlying);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Each call returns a new set holding only the single static transformer.
		return new HashSet<>(Collections.singletonList(
				PLAYER_TOGGLE_FLIGHT_EVENT_ITEM_TOGGLE_FLIGHT_EVENT_ITEM_EVENT_TRANSFORMER
		));
	}

}
