/*
 * Bukkit event wrapping an InventoryClickEvent with the clicking player and the found item data,
 * with a static HandlerList shared by every instance.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;

public class ItemInventoryClickEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final InventoryClickEvent inventoryClickEvent;

    public ItemInventoryClickEvent(Set<FoundItemData> items, Player player, InventoryClickEvent bukkitEvent) {
        // Records InventoryClickEvent.class as the event class whatever the runtime type of the
        // passed event.
        super(items, player, InventoryClickEvent.class, bukkitEvent);
        this.inventoryClickEvent = bukkitEvent;
    }

    public InventoryClickEvent getInventoryClickEvent() {
        return inventoryClickEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }
}
