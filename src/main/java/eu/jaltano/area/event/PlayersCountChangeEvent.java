package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import org.bukkit.event.HandlerList;

/**
 * Fired after the number of active (non-spectator) players of an area changed.
 */
public class PlayersCountChangeEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Area area;
    private final int oldPlayersCount;
    private final int newPlayersCount;

    /**
     * Returns this Event's Handler list.
     *
     * @return this Event's Handler list.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Constructor.
     *
     * @param area            the area
     * @param oldPlayersCount the count of active players before the change
     * @param newPlayersCount the count of active players after the change
     */
    public PlayersCountChangeEvent(Area area, int oldPlayersCount, int newPlayersCount) {
        // Both counts are of active players only; spectators do not change them. The counts are
        // stored as given, with no check that they differ. Listeners recompute the server bonus
        // cache and cancel an open reset vote on this event.
        this.area = area;
        this.oldPlayersCount = oldPlayersCount;
        this.newPlayersCount = newPlayersCount;
    }

    @Override
    public Area getArea() {
        return area;
    }

    /**
     * @return the count of active players before the change
     */
    public int getOldPlayersCount() {
        return oldPlayersCount;
    }

    /**
     * @return the count of active players after the change
     */
    public int getNewPlayersCount() {
        return newPlayersCount;
    }
}
