/*
 * Bukkit event wrapping an EnchantItemEvent with the enchanting player and the found item data;
 * its static HandlerList is shared by every instance.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.enchantment.EnchantItemEvent;

public class ItemEnchantEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    protected final EnchantItemEvent enchantItemEvent;

    public ItemEnchantEvent(Set<FoundItemData> items, Player player, EnchantItemEvent enchantItemEvent) {
        // Takes the event class from the instance's runtime type; a null event fails here with
        // NullPointerException.
        super(items, player, enchantItemEvent.getClass(), enchantItemEvent);
        this.enchantItemEvent = enchantItemEvent;
    }

    public EnchantItemEvent getEnchantItemEvent() {
        return enchantItemEvent;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
