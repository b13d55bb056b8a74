/*
 * Bukkit event wrapping an EntityPickupItemEvent with the player and the found item data, keeping
 * one static HandlerList for all instances.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityPickupItemEvent;

public class ItemPickupEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final EntityPickupItemEvent entityPickupItemEvent;

    public ItemPickupEvent(Set<FoundItemData> items, Player player, EntityPickupItemEvent bukkitEvent) {
        // Always records EntityPickupItemEvent.class; the player is passed separately rather than
        // read from the pickup event's entity.
        super(items, player, EntityPickupItemEvent.class, bukkitEvent);
        this.entityPickupItemEvent = bukkitEvent;
    }

    public EntityPickupItemEvent getEntityPickupItemEvent() {
        return entityPickupItemEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }
}
