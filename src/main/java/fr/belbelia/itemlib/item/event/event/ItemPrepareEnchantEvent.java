/*
 * Bukkit event wrapping a PrepareItemEnchantEvent with the player and the found item data, with
 * one static HandlerList returned by both getHandlerList and getHandlers.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.enchantment.PrepareItemEnchantEvent;

public class ItemPrepareEnchantEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final PrepareItemEnchantEvent prepareItemEnchantEvent;

    public ItemPrepareEnchantEvent(Set<FoundItemData> items, Player player, PrepareItemEnchantEvent prepareItemEnchantEvent) {
        // Event class is taken from getClass(), so a subclass instance is recorded as that
        // subclass.
        super(items, player, prepareItemEnchantEvent.getClass(), prepareItemEnchantEvent);
        this.prepareItemEnchantEvent = prepareItemEnchantEvent;
    }

    public PrepareItemEnchantEvent getPrepareItemEnchantEvent() {
        return prepareItemEnchantEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
