/*
 * Converts a Bukkit PlayerToggleSneakEvent into an ItemToggleSneakEvent for the toggling player.
 * The lambda reads the player and the new sneak state, then gathers the item data the item event
 * manager computes for ItemToggleSneakEvent and that player. It returns null instead of an event
 * when that set is empty and empty item events are disabled.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemToggleSneakEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleSneakEvent;

public class ItemToggleSneakEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	/**
	 * {@link PlayerToggleSneakEvent} -> {@link ItemToggleSneakEvent}
	 */
	public static final ItemEventTransformer<PlayerToggleSneakEvent, ItemToggleSneakEvent> PLAYER_TOGGLE_SNEAK_EVENT_ITEM_TOGGLE_SNEAK_EVENT_ITEM_EVENT_TRANSFORMER =
			new ItemEventTransformer<>(PlayerToggleSneakEvent.class, ItemToggleSneakEvent.class, (playerToggleSneakEvent, itemLib) -> {
				final Player player = playerToggleSneakEvent.getPlayer();

				if(itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("PLAYER_TOGGLE_SNEAK_EVENT_ITEM_TOGGLE_SNEAK_EVENT_ITEM_EVENT_TRANSFORMER");

				// isSneaking is the state the player is switching to. It is passed as a separate
				// argument alongside the original Bukkit event.
				final boolean isSneaking = playerToggleSneakEvent.isSneaking();
				final Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemToggleSneakEvent.class, player);

				//if no listener and emptyEvent is disabled => do nothing
				if(!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() && foundItemsData.size() <= 0)
					return null;

				return new ItemToggleSneakEvent(foundItemsData, player, playerToggleSneakEvent, isSneaking);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		return new HashSet<>(Collections.singletonList(
				PLAYER_TOGGLE_SNEAK_EVENT_ITEM_TOGGLE_SNEAK_EVENT_ITEM_EVENT_TRANSFORMER
		));
	}

}
