package eu.jaltano.component.lock.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import org.bukkit.event.HandlerList;

/**
 * Carries an area's number of opened locks before and after a change.
 */
public class LocksActivatedChangeEvent extends AAfterActionEvent implements IAreaEvent {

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

    private final Area area;
    /**
     * The counts are stored as given and nothing checks that they differ. Listeners compare them
     * to see the direction: old 2, new 3 means one more lock was opened.
     */
    private final int oldNbActivatedLocks;
    private final int newNbActivatedLocks;

    /**
     * @param area                the area whose count changed
     * @param oldNbActivatedLocks the former number of opened locks
     * @param newNbActivatedLocks the new number of opened locks
     */
    public LocksActivatedChangeEvent(Area area, int oldNbActivatedLocks, int newNbActivatedLocks) {
        this.area = area;
        this.oldNbActivatedLocks = oldNbActivatedLocks;
        this.newNbActivatedLocks = newNbActivatedLocks;
    }

    @Override
    public Area getArea() {
        return area;
    }

    /**
     * @return the former number of opened locks
     */
    public int getOldNbActivatedLocks() {
        return oldNbActivatedLocks;
    }

    /**
     * @return the new number of opened locks
     */
    public int getNewNbActivatedLocks() {
        return newNbActivatedLocks;
    }
}
