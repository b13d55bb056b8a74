package eu.jaltano.component.redstonesensor.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import org.bukkit.event.HandlerList;

/**
 * Carries an area's number of powered redstone sensors before and after a change.
 */
public class RedstoneSensorActivatedChangeEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * One list for every event of this class. getHandlers and getHandlerList must return this same
     * list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Bukkit looks this static accessor up to register the listeners of this event class.
     *
     * @return the handler list of this event class
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final Area area;
    private final int oldNbActivatedRedstoneSensors;
    private final int newNbActivatedRedstoneSensors;

    /**
     * @param area                          the area whose count changed
     * @param oldNbActivatedRedstoneSensors the count before the change
     * @param newNbActivatedRedstoneSensors the count after the change
     */
    public RedstoneSensorActivatedChangeEvent(Area area, int oldNbActivatedRedstoneSensors, int newNbActivatedRedstoneSensors) {
        // The counts are kept as given. Nothing here checks that they differ or that neither is
        // negative.
        this.area = area;
        this.oldNbActivatedRedstoneSensors = oldNbActivatedRedstoneSensors;
        this.newNbActivatedRedstoneSensors = newNbActivatedRedstoneSensors;
    }

    @Override
    public Area getArea() {
        return area;
    }

    /**
     * @return the number of powered sensors before the change
     */
    public int getOldNbActivatedRedstoneSensors() {
        return oldNbActivatedRedstoneSensors;
    }

    /**
     * @return the number of powered sensors after the change
     */
    public int getNewNbActivatedRedstoneSensors() {
        return newNbActivatedRedstoneSensors;
    }
}
