package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;
import eu.jaltano.component.event.IPlayerEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after the win conditions of an area are reached, once per player concerned.
 */
public class AreaWinConditionsReachedEvent extends AAfterActionEvent implements IPlayerEvent, IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Area area;

    /**
     * Returns this Event's Handler list.
     *
     * @return this Event's Handler list.
     */
    public static HandlerList getHandlerList() {
        // Bukkit looks up this static method when a listener registers for the event, so it must
        // stay alongside getHandlers.
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Constructor.
     *
     * @param player the player who reached the win conditions
     * @param area   the area whose win conditions are reached
     */
    public AreaWinConditionsReachedEvent(Player player, Area area) {
        // One event per player, so players reaching the conditions together give several events
        // with the same area.
        this.player = player;
        this.area = area;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public Area getArea() {
        return area;
    }
}
