/*
 * Bukkit event wrapping an InventoryOpenEvent with the player and the found item data, handing
 * both the event and its runtime class to AItemEvent.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryOpenEvent;

public class ItemInventoryOpenEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final InventoryOpenEvent inventoryOpenEvent;

    public ItemInventoryOpenEvent(Set<FoundItemData> items, Player player, InventoryOpenEvent inventoryOpenEvent) {
        // getClass() is called on the argument, so a null event throws before any field is stored.
        super(items, player, inventoryOpenEvent.getClass(), inventoryOpenEvent);
        this.inventoryOpenEvent = inventoryOpenEvent;
    }

    public InventoryOpenEvent getInventoryOpenEvent() {
        return inventoryOpenEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
