/*
 * Base for filters that test the Bukkit event wrapped by an item event, rather than the item event
 * itself.
 */
package fr.belbelia.itemlib.item.event.filter.bukkit;

import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.filter.parent.AMappedItemEventFilter;

import org.bukkit.event.Event;

public abstract class BukkitEventBasedItemEventFilter extends AMappedItemEventFilter<Event> {

    @Override
    protected Event mapEvent(AItemEvent itemEvent) {
        // Hands the raw wrapped event to filterValue.
        return itemEvent.getBukkitEvent();
    }
}
