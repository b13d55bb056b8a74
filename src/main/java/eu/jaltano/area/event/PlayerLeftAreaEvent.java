package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;
import eu.jaltano.component.event.IPlayerEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired after a player left an area.
 */
public class PlayerLeftAreaEvent extends AAfterActionEvent implements IPlayerEvent, IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Area area;
    /**
     * Handlers run after the leave, when the player's own location may already be outside the
     * area; this keeps the last position seen inside it.
     */
    private final Location lastPlayerLocationInsideArea;

    /**
     * Returns this Event's Handler list.
     *
     * @return this Event's Handler list.
     */
    public static HandlerList getHandlerList() {
        // Static accessor Bukkit needs for listener registration; all instances share the one
        // list.
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Constructor.
     *
     * @param player                       the player who left
     * @param area                         the area left
     * @param lastPlayerLocationInsideArea the last location of the player seen inside the area
     */
    public PlayerLeftAreaEvent(Player player, Area area, Location lastPlayerLocationInsideArea) {
        this.player = player;
        this.area = area;
        this.lastPlayerLocationInsideArea = lastPlayerLocationInsideArea;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public Area getArea() {
        return area;
    }

    /**
     * @return the last location of the player seen inside the area
     */
    public Location getLastPlayerLocationInsideArea() {
        return lastPlayerLocationInsideArea;
    }
}
