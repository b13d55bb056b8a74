package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * An Event which is fired before the active runs of other players in an area
 * get tainted by a player entering it.
 */
public class AreaRunsAboutToBeTaintedEvent extends ABeforeActionEvent implements IAreaEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Unlike the other area events, this one fires before the action, as it extends
     * ABeforeActionEvent.
     */
    private final Area area;
    private final Player enteringPlayer;
    /**
     * The set is held by reference, not copied, so if it is mutable, any change made through the
     * getter is seen by the caller.
     */
    private final Set<UUID> activeRunPlayerUUIDs;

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
     * @param area the area being tainted.
     * @param enteringPlayer the player entering the area.
     * @param activeRunPlayerUUIDs the UUIDs of players with active runs in the area.
     */
    public AreaRunsAboutToBeTaintedEvent(Area area, Player enteringPlayer, Set<UUID> activeRunPlayerUUIDs) {
        this.area = area;
        this.enteringPlayer = enteringPlayer;
        this.activeRunPlayerUUIDs = activeRunPlayerUUIDs;
    }

    @Override
    public Area getArea() {
        return area;
    }

    /**
     * Returns the player who is entering the area and will taint it.
     *
     * @return the entering player.
     */
    public Player getEnteringPlayer() {
        return enteringPlayer;
    }

    /**
     * Returns the UUIDs of players who have active runs in this area.
     *
     * @return the set of UUIDs of players with active runs.
     */
    public Set<UUID> getActiveRunPlayerUUIDs() {
        return activeRunPlayerUUIDs;
    }
}
