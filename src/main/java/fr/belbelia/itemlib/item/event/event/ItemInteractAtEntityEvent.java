/*
 * Bukkit event for clicking an entity while holding found items. It carries the click side and the
 * clicked entity beside the Bukkit event and its class, all supplied by the caller.
 */
package fr.belbelia.itemlib.item.event.event;

import fr.belbelia.itemlib.item.data.FoundItemData;
import fr.belbelia.itemlib.item.event.event.parent.AItemEvent;
import fr.belbelia.itemlib.item.event.guard.provider.EventGuardField;

import java.util.Set;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ItemInteractAtEntityEvent extends AItemEvent {

    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Tagged as guard field CLICK, like the click field of ItemClickEvent.
     */
    @EventGuardField(fieldName = "CLICK")
    protected final Click click;
    /**
     * Tagged as guard field ENTITY; it holds the clickedEntity constructor argument.
     */
    @EventGuardField(fieldName = "ENTITY")
    protected final Entity entity;

    public ItemInteractAtEntityEvent(Set<FoundItemData> items, Player player, Class<? extends Event> bukkitEventClass, Event bukkitEvent, Click click, Entity clickedEntity) {
        super(items, player, bukkitEventClass, bukkitEvent);
        this.click = click;
        this.entity = clickedEntity;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public Click getClick() {
        return click;
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public final HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Own Click enum, a different type from ItemClickEvent.Click.
     */
    public enum Click {
        LEFT,
        RIGHT;
    }
}
