/*
 * Bukkit event wrapping a PlayerItemHeldEvent with the player and the found item data, passing the
 * event and its runtime class to AItemEvent.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerItemHeldEvent;

public class ItemHeldEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final PlayerItemHeldEvent playerItemHeldEvent;

    public ItemHeldEvent(Set<FoundItemData> items, Player player, PlayerItemHeldEvent playerItemHeldEvent) {
        super(items, player, playerItemHeldEvent.getClass(), playerItemHeldEvent);
        this.playerItemHeldEvent = playerItemHeldEvent;
    }

    public PlayerItemHeldEvent getPlayerItemHeldEvent() {
        return playerItemHeldEvent;
    }

    /**
     * Static accessor that Bukkit looks up on each event class; it returns the same list as
     * getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
