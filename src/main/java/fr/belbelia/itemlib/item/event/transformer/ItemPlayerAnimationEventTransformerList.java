/*
 * Converts a Bukkit PlayerAnimationEvent into an ItemPlayerAnimationEvent that carries the custom
 * item data found for the animating player. The lambda reads the player and the animation type,
 * then asks the item event manager for the item data tied to ItemPlayerAnimationEvent and that
 * player. It returns null instead of a wrapped event when nothing was found and empty item events
 * are turned off. getTransformers exposes this single static transformer.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemPlayerAnimationEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;

public class ItemPlayerAnimationEventTransformerList implements IEventTransformerList<ItemEventTransformer> {

	/**
	 * {@link PlayerAnimationEvent} -> {@link ItemPlayerAnimationEvent}
	 */
	public static final ItemEventTransformer<PlayerAnimationEvent, ItemPlayerAnimationEvent> PLAYER_ANIMATION_EVENT_ITEM_PLAYER_ANIMATION_EVENT_ITEM_EVENT_TRANSFORMER =
			new ItemEventTransformer<>(PlayerAnimationEvent.class, ItemPlayerAnimationEvent.class, (eventWrapperPlayerAnimationEvent, itemLib) -> {

				final Player player = eventWrapperPlayerAnimationEvent.getPlayer();
				final PlayerAnimationType animationType = eventWrapperPlayerAnimationEvent.getAnimationType();

				if(itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("PLAYER_ANIMATION_EVENT_ITEM_PLAYER_ANIMATION_EVENT_ITEM_EVENT_TRANSFORMER");

				// The item data comes only from the event manager here. Unlike the anvil or
				// enchant transformers, no slot-specific stack is added afterwards.
				final Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemPlayerAnimationEvent.class, player);

				//if no listener and emptyEvent is disabled => do nothing
				if(!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() && foundItemsData.size() <= 0)
					return null;

				return new ItemPlayerAnimationEvent(foundItemsData, player, eventWrapperPlayerAnimationEvent, animationType);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Builds a new HashSet on every call, so a caller can change the returned set without
		// affecting the set returned to other callers.
		return new HashSet<>(Collections.singletonList(
				PLAYER_ANIMATION_EVENT_ITEM_PLAYER_ANIMATION_EVENT_ITEM_EVENT_TRANSFORMER
		));
	}

}
