/*
 * Converts a Bukkit ProjectileLaunchEvent into an ItemProjectileLaunchEvent when the shooter is a
 * player. The lambda casts the shooter to Player and gets the item data the item event manager
 * computes for ItemProjectileLaunchEvent and that player. It returns null when that set is empty
 * and empty item events are disabled.
 */
package fr.belbelia.itemlib.item.event.transformer;

import fr.belbelia.eventwrapperlib.transformer.parent.IEventTransformerList;
import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.ItemProjectileLaunchEvent;
import fr.belbelia.itemlib.item.event.transformer.attr.ItemEventTransformer;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.projectiles.ProjectileSource;

public class ItemProjectileLaunchTransformerList implements IEventTransformerList<ItemEventTransformer> {

	/**
	 * {@link ProjectileLaunchEvent} -> {@link ItemProjectileLaunchEvent}
	 */
	public static final ItemEventTransformer<ProjectileLaunchEvent, ItemProjectileLaunchEvent> PLAYER_PROJECTILE_LAUNCH_EVENT_ITEM_PROJECTILE_LAUNCH_EVENT_ITEM_EVENT_TRANSFORMER =
			new ItemEventTransformer<>(ProjectileLaunchEvent.class, ItemProjectileLaunchEvent.class, (projectileLaunchEvent, itemLib) -> {

				final Projectile projectile = projectileLaunchEvent.getEntity();
				final ProjectileSource projectileSource = projectile.getShooter();

				// A launch from a non-player source, or with no shooter at all, fails this test
				// and produces no item event. The debug line is therefore logged only for player
				// launches.
				if(!(projectileSource instanceof Player))
					return null;

				final Player player = (Player) projectileSource;

				if(itemLib.isTransformersDebugMode())
					itemLib.getLogger().finest("PLAYER_PROJECTILE_LAUNCH_EVENT_ITEM_PROJECTILE_LAUNCH_EVENT_ITEM_EVENT_TRANSFORMER");

				// No stack is added here. The hit transformer differs: it reads the items recorded
				// for the projectile instead of computing them for the player.
				final Set<FoundItemData> foundItemsData = itemLib.getItemManager().getItemEventManager().computeFoundItemData(ItemProjectileLaunchEvent.class, player);

				//if no listener and emptyEvent is disabled => do nothing
				if(!itemLib.getItemManager().getItemEventManager().isSendEmptyItemEvents() && foundItemsData.size() <= 0)
					return null;

				return new ItemProjectileLaunchEvent(foundItemsData, player, projectileLaunchEvent);
			});

	@Override
	public Set<ItemEventTransformer> getTransformers() {
		return new HashSet<>(Collections.singletonList(
				PLAYER_PROJECTILE_LAUNCH_EVENT_ITEM_PROJECTILE_LAUNCH_EVENT_ITEM_EVENT_TRANSFORMER
		));
	}

}
