/*
 * Maps two Bukkit events onto one library type, ItemInteractAtEntityEvent. An entity being hit
 * counts as a LEFT click on the damaged entity. A player right-clicking an entity counts as a
 * RIGHT click on the clicked entity. Both transformers build on the items the item event manager
 * finds on the player. Each passes its source event class along, so listeners can tell which
 * Bukkit event produced the wrapped one. getTransformers returns both transformers together.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.ItemLib;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemInteractAtEntityEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

public class ItemInteractAtEntityTransformerList implements IEventTransformerList<ItemEventTransformer> {

	// EntityDamageByEntityEvent -> ItemInteractAtEntityEvent
	public static final ItemEventTransformer<EntityDamageByEntityEvent, ItemInteractAtEntityEvent> ENTITY_DAMAGE_BY_ENTITY_EVENT_ITEM_INTERACT_AT_ENTITY_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(EntityDamageByEntityEvent.class, ItemInteractAtEntityEvent.class,
			(EntityDamageByEntityEvent event, ItemLib itemLib) -> {
				// The damager is the entity that dealt the hit. For an arrow, that is the arrow
				// itself and not its shooter.
				Entity damagerEntity = event.getDamager();
				// Only a Player damager goes on. A mob or a projectile damager reaches the final
				// return null.
				if (damagerEntity instanceof Player) {
					Player player = (Player) damagerEntity;
					itemLib.getLogger().finest("ENTITY_DAMAGE_BY_ENTITY_EVENT_ITEM_INTERACT_AT_ENTITY_EVENT_ITEM_EVENT_TRANSFORMER");

					// The item lookup is keyed by the wrapped event type, so both transformers ask
					// the manager the same question.
					Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemInteractAtEntityEvent.class, player);

					// If no items detected we don't send a event
					if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.isEmpty()) {
						return null;
					}

					// -------------- CREATE EVENT --------------
					return new ItemInteractAtEntityEvent(foundItemsData, player, EntityDamageByEntityEvent.class, event, ItemInteractAtEntityEvent.Click.LEFT, event.getEntity());
				}
				return null;
			});

	// PlayerInteractAtEntityEvent -> ItemInteractAtEntityEvent
	public static final ItemEventTransformer<PlayerInteractAtEntityEvent, ItemInteractAtEntityEvent> PLAYER_INTERACT_AT_ENTITY_EVENT_ITEM_INTERACT_AT_ENTITY_EVENT_ITEM_EVENT_TRANSFORMER = new ItemEventTransformer<>(PlayerInteractAtEntityEvent.class, ItemInteractAtEntityEvent.class,
			(PlayerInteractAtEntityEvent event, ItemLib itemLib) -> {
				// Here the player is given directly, so no damager type check is needed.
				Player player = event.getPlayer();
				if (itemLib.isTransformersDebugMode()) {
					itemLib.getLogger().finest("PLAYER_INTERACT_AT_ENTITY_EVENT_ITEM_INTERACT_AT_ENTITY_EVENT_ITEM_EVENT_TRANSFORMER");
				}

				// No single clicked item is added, so the set holds only what the manager computes
				// for the player.
				Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemInteractAtEntityEvent.class, player);

				// If no items detected we don't send a event
				if (!(itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents()) && foundItemsData.isEmpty()) {
					return null;
				}

				// -------------- CREATE EVENT --------------
				return new ItemInteractAtEntityEvent(foundItemsData, player, PlayerInteractAtEntityEvent.class, event, ItemInteractAtEntityEvent.Click.RIGHT, event.getRightClicked());
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		// Each call builds a new set holding both static transformers.
		return new HashSet<>(Arrays.asList(ENTITY_DAMAGE_BY_ENTITY_EVENT_ITEM_INTERACT_AT_ENTITY_EVENT_ITEM_EVENT_TRANSFORMER, PLAYER_INTERACT_AT_ENTITY_EVENT_ITEM_INTERACT_AT_ENTITY_EVENT_ITEM_EVENT_TRANSFORMER));
	}
}
