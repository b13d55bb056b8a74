/*
 * Bukkit event for a left or right click with found items, where the caller supplies the
 * underlying Bukkit event and its class instead of this class fixing one type.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.EventGuardField;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ItemClickEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Tagged as guard field CLICK, holding the click value given to the constructor.
     */
    @EventGuardField(fieldName = "CLICK")
    protected final Click click;

    public ItemClickEvent(Set<FoundItemData> items, Player player, Class<? extends Event> bukkitEventClass, Event bukkitEvent, Click click) {
        super(items, player, bukkitEventClass, bukkitEvent);
        this.click = click;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public Click getClick() {
        return click;
    }

    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Separate from ItemInteractAtEntityEvent.Click; the two enums share constant names but are
     * not the same type.
     */
    public enum Click {
        LEFT,
        RIGHT;
    }
}
