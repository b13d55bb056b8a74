package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.area.stats.AreaPlayerStats;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;
import eu.jaltano.component.event.IPlayerEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * An Event which raises after a player wins an area.
 */
public class AreaPlayerWinAndLeaveEvent extends AAfterActionEvent implements IPlayerEvent, IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * The player which wins to an area
     */
    private final Player player;
    /**
     * The area the player win to
     */
    private final Area area;

    /**
     * The stats of the player after winning to the area.
     */
    private final AreaPlayerStats newStats;

    /**
     * The stats of the player before winning to the area.
     */
    private final AreaPlayerStats oldStats;

    /**
     * Captured at the moment of the win, so it stays fixed while the player's live location keeps
     * changing.
     */
    private final Location lastPlayerLocationInsideArea;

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
     * @param player the player which won an area.
     * @param area the area the player won.
     * @param newStats the stats of the player after winning to the area.
     * @param oldStats the stats of the player before winning to the area.
     * @param lastPlayerLocationInsideArea the last location of the player
     * inside the area at the moment he won.
     */
    public AreaPlayerWinAndLeaveEvent(Player player, Area area, AreaPlayerStats newStats, AreaPlayerStats oldStats, Location lastPlayerLocationInsideArea) {
        super();
        this.player = player;
        this.area = area;
        this.newStats = newStats;
        this.oldStats = oldStats;
        // Both stats objects are stored as passed, so handlers can compare the values before and
        // after the win.
        this.lastPlayerLocationInsideArea = lastPlayerLocationInsideArea;
    }

    /**
     * Serves the IPlayerEvent contract; getArea below serves IAreaEvent, so the event answers to
     * both.
     */
    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public Area getArea() {
        return area;
    }

    /**
     * Returns the stats of the player after winning to the area.
     *
     * @return the stats of the player after winning to the area.
     */
    public AreaPlayerStats getNewStats() {
        return newStats;
    }

    /**
     * Returns the stats of the player before winning to the area.
     *
     * @return the stats of the player before winning to the area.
     */
    public AreaPlayerStats getOldStats() {
        return oldStats;
    }

    /**
     * Returns the last location of the player inside the area at the moment he
     * won.
     *
     * @return the last location of the player inside the area at the moment he
     * won.
     */
    public Location getLastPlayerLocationInsideArea() {
        return lastPlayerLocationInsideArea;
    }

}
