/*
 * Bukkit event that wraps a PlayerDropItemEvent with the dropping player and the found item data,
 * keeping its own static HandlerList.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerDropItemEvent;

public class ItemDropEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final PlayerDropItemEvent playerDropItemEvent;

    public ItemDropEvent(Set<FoundItemData> items, Player player, PlayerDropItemEvent bukkitEvent) {
        // The class is fixed to PlayerDropItemEvent.class rather than taken from the instance, so
        // a subclass instance is still recorded under the base type.
        super(items, player, PlayerDropItemEvent.class, bukkitEvent);
        this.playerDropItemEvent = bukkitEvent;
    }

    public PlayerDropItemEvent getPlayerDropItemEvent() {
        return playerDropItemEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }
}
