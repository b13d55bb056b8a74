/*
 * Bukkit event wrapping a PrepareAnvilEvent with the player and the found item data, passing the
 * event and its runtime class up to AItemEvent.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.PrepareAnvilEvent;

public class ItemPrepareAnvilEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final PrepareAnvilEvent prepareAnvilEvent;

    public ItemPrepareAnvilEvent(Set<FoundItemData> items, Player player, PrepareAnvilEvent prepareAnvilEvent) {
        // The player is supplied by the caller rather than read from the anvil event.
        super(items, player, prepareAnvilEvent.getClass(), prepareAnvilEvent);
        this.prepareAnvilEvent = prepareAnvilEvent;
    }

    public PrepareAnvilEvent getPrepareAnvilEvent() {
        return prepareAnvilEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
