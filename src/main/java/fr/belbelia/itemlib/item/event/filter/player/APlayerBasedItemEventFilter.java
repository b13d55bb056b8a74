package fr.belbelia.itemlib.item.event.filter.player;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.AMappedItemEventFilter;

import org.bukkit.entity.Player;

/**
 * Represents a filter for a {@link AItemEvent} by filtering its
 * {@link AItemEvent#getPlayer()} value.
 */
public abstract class APlayerBasedItemEventFilter extends AMappedItemEventFilter<Player> {

	/**
	 * Supplies the player of the item event as the value that each subclass's filterValue tests.
	 */
	@Override
	protected Player mapEvent(AItemEvent itemEvent) {
		return itemEvent.getPlayer();
	}
}
