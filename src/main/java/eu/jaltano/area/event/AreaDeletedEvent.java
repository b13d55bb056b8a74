package eu.jaltano.area.event;

import eu.jaltano.common.event.AAfterActionEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Called after an Area is deleted.
 */
public class AreaDeletedEvent extends AAfterActionEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Only the id and the two corners are kept, not an Area instance, since the area is already
     * deleted when this fires.
     */
    private final int areaId;
    private final Player player;
    private final Location firstLocation;
    private final Location secondLocation;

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
     * @param player the player who initiated the area deletion.
     * @param areaId the id of the deleted area.
     * @param firstLocation the first location of the area.
     * @param secondLocation the second location of the area.
     */
    public AreaDeletedEvent(Player player, int areaId, Location firstLocation, Location secondLocation) {
        super();
        this.player = player;
        this.areaId = areaId;
        this.firstLocation = firstLocation;
        // The corners keep the order they were passed in; nothing here sorts them into min and
        // max.
        this.secondLocation = secondLocation;
    }

    /**
     * Returns the area id of the deleted area.
     *
     * @return the id of the deleted area.
     */
    public int getAreaId() {
        return areaId;
    }

    /**
     * Returns the player who initiated the area deletion.
     *
     * @return the player who initiated the area deletion.
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Returns the first location of the area.
     *
     * @return the first location of the area.
     */
    public Location getFirstLocation() {
        return firstLocation;
    }

    /**
     * Returns the second location of the area.
     *
     * @return the second location of the area.
     */
    public Location getSecondLocation() {
        return secondLocation;
    }

}
