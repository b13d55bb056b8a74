/*
 * Bukkit event that pairs a PlayerItemBreakEvent with the player and the set of found item data,
 * handing all of them to AItemEvent. Like every Bukkit event class it keeps its own static
 * HandlerList, returned by both getHandlerList and getHandlers.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerItemBreakEvent;

public class ItemBreakEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final PlayerItemBreakEvent playerItemBreakEvent;

    public ItemBreakEvent(Set<FoundItemData> items, Player player, PlayerItemBreakEvent playerItemBreakEvent) {
        // The event class comes from getClass(), so it is the runtime type of the passed event,
        // and a null event throws NullPointerException here.
        super(items, player, playerItemBreakEvent.getClass(), playerItemBreakEvent);
        this.playerItemBreakEvent = playerItemBreakEvent;
    }

    public PlayerItemBreakEvent getPlayerItemBreakEvent() {
        return playerItemBreakEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
