package eu.jaltano.component.lock.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.event.IPlayerEvent;
import eu.jaltano.component.lock.Lock;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired once a player has opened a lock: the lock is already open and redrawn.
 */
public class LockPlayerOpenEvent extends AAfterActionEvent implements IComponentLEEvent, IPlayerEvent {

    /**
     * Bukkit needs the static getHandlerList and getHandlers to return the same per-class list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * @return the listeners of this event class
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /**
     * Returns the same static list as getHandlerList, so handlers registered for this class
     * receive every instance.
     */
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Both fields are set once in the constructor, so every listener sees the same lock and
     * player.
     */
    private final Lock lock;
    private final Player player;

    /**
     * @param lock   the opened lock
     * @param player the player who opened it
     */
    public LockPlayerOpenEvent(Lock lock, Player player) {
        this.lock = lock;
        this.player = player;
    }

    @Override
    public Lock getComponent() {
        return lock;
    }

    @Override
    public Player getPlayer() {
        return player;
    }
}
