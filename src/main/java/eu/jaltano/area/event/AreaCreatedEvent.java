package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Called after an Area is created.
 */
public class AreaCreatedEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * The new area.
     */
    private final Area area;

    /**
     * The player who created the area or null.
     */
    @Nullable
    private final Player player;

    /**
     * Returns this Event's Handler list.
     *
     * @return this Event's Handler list.
     */
    public static HandlerList getHandlerList() {
        // Bukkit looks up this static method to find the listeners for this event type.
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        // Returns the same static list as getHandlerList, so all instances share one set of
        // listeners.
        return HANDLERS;
    }

    /**
     * Constructor.
     *
     * @param area the new area.
     * @param player the player who created the area or null.
     */
    public AreaCreatedEvent(Area area, @Nullable Player player) {
        super();
        this.area = area;
        // The player may be null, so handlers must check it before use.
        this.player = player;
    }

    @Override
    public Area getArea() {
        return area;
    }

    /**
     * Returns the player who created the area.
     *
     * @return the player who created the area or null.
     */
    @Nullable
    public Player getPlayer() {
        return player;
    }
}
