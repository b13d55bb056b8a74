package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.common.event.IAreaEvent;
import eu.jaltano.component.event.IPlayerEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired before a player receives the area reset item; cancelling it keeps the item from him.
 */
public class PlayerAboutToReceiveAreaResetItemEvent extends ABeforeActionEvent implements IAreaEvent, IPlayerEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Area area;
    private final Player player;

    /**
     * Returns this Event's Handler list.
     *
     * @return this Event's Handler list.
     */
    public static HandlerList getHandlerList() {
        // The static accessor Bukkit needs to register listeners; it returns the same list as
        // getHandlers.
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Constructor.
     *
     * @param area   the area the item is given for
     * @param player the player about to receive the item
     */
    public PlayerAboutToReceiveAreaResetItemEvent(Area area, Player player) {
        // Arguments come area first, then player, the reverse of the other area events here.
        this.area = area;
        this.player = player;
    }

    @Override
    public Area getArea() {
        return area;
    }

    @Override
    public Player getPlayer() {
        return player;
    }
}
