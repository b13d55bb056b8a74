/*
 * Converts a Bukkit ProjectileHitEvent into an ItemProjectileHitEvent when a player shot the
 * projectile. It does not query items for the player. Instead it asks the ItemProjectilesManager
 * for the item sources it holds for this projectile and turns each one into a FoundItemData with
 * the same item, stack and slot. Projectiles with a non-player shooter, or with no recorded
 * sources, give null rather than a wrapped event.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.ItemProjectilesManager;
import fr.belbelia.itemlib.item.event.event.ItemProjectileHitEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class ItemProjectileHitTransformerList implements IEventTransformerList<ItemEventTransformer> {

	/**
	 * {@link ProjectileHitEvent} -> {@link ItemProjectileHitEvent}
	 */
	public static final ItemEventTransformer<ProjectileHitEvent, ItemProjectileHitEvent> PLAYER_PROJECTILE_HIT_EVENT_ITEM_PROJECTILE_LAUNCH_EVENT_ITEM_EVENT_TRANSFORMER =
			new ItemEventTransformer<>(ProjectileHitEvent.class, ItemProjectileHitEvent.class, (projectileHitEvent, itemLib) -> {

				final ItemProjectilesManager itemProjectilesManager = itemLib.getItemManager().getItemEventManager().getItemProjectilesManager();

				final Projectile projectile = projectileHitEvent.getEntity();
				final ProjectileSource projectileSource = projectile.getShooter();

				// A null shooter or a non-player source such as a block also fails instanceof, so
				// those hits stop here.
				if(!(projectileSource instanceof Player))
					return null;

				final Player player = (Player) projectileSource;

				if(itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("PLAYER_PROJECTILE_HIT_EVENT_ITEM_PROJECTILE_LAUNCH_EVENT_ITEM_EVENT_TRANSFORMER");

				final Optional<Set<ItemProjectilesManager.ItemSource>> optItemSources = itemProjectilesManager.getItemSources(projectile);
				// An absent Optional returns null whatever the send-empty setting is. Only a
				// present but empty set reaches the check below.
				if(!optItemSources.isPresent())
					return null;

				// Each ItemSource maps to one FoundItemData. Collectors.toSet builds a new set, so
				// the manager's own set is not modified by later changes to this one.
				final Set<FoundItemData> foundItemsData = optItemSources.get().stream()
						.map(item -> new FoundItemData(item.getItem(), item.getItemStack(), item.getItemSlot())).collect(Collectors.toSet());

				//if no listener and emptyEvent is disabled => do nothing
				if(!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() && foundItemsData.size() <= 0)
					return null;

				return new ItemProjectileHitEvent(foundItemsData, player, projectileHitEvent);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		return new HashSet<>(Collections.singletonList(
				PLAYER_PROJECTILE_HIT_EVENT_ITEM_PROJECTILE_LAUNCH_EVENT_ITEM_EVENT_TRANSFORMER
		));
	}

}
