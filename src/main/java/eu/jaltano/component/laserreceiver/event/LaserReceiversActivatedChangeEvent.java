package eu.jaltano.component.laserreceiver.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import org.bukkit.event.HandlerList;

/**
 * When the number of activated laser receivers in an area changes.
 *
 */
public class LaserReceiversActivatedChangeEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * The handler list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Gets the handler list.
     *
     * @return The handler list
     */
    public static HandlerList getHandlerList() {
        // Required static accessor used by Bukkit to register listeners for this area-level event.
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * The Area in which the event occurred.
     */
    private final Area area;

    /**
     * The old number of activated laser receivers.
     */
    private final int oldNbActivatedLaserReceivers;

    /**
     * The new number of activated laser receivers.
     */
    private final int newNbActivatedLaserReceivers;

    /**
     * Constructor.
     *
     * @param area the Area in which the event occurred
     * @param oldNbActivatedLaserReceivers the old number of activated laser receivers
     * @param newNbActivatedLaserReceivers the new number of activated laser receivers
     */
    public LaserReceiversActivatedChangeEvent(Area area, int oldNbActivatedLaserReceivers, int newNbActivatedLaserReceivers) {
        // Carries both counts so listeners can tell the direction of the change without keeping
        // their own state.
        this.area = area;
        this.oldNbActivatedLaserReceivers = oldNbActivatedLaserReceivers;
        this.newNbActivatedLaserReceivers = newNbActivatedLaserReceivers;
    }

    /**
     * Gets the victory detection delay.
     *
     * @return the victory detection delay
     */
    public static int getVictoryDetectionDelay() {
        // Fixed value of 40; callers supply the unit, and changing it changes every caller at
        // once.
        return 40;
    }

    /**
     * Gets the Area in which the event occurred.
     *
     * @return the Area in which the event occurred
     */
    @Override
    public Area getArea() {
        return area;
    }

    /**
     * Gets the old number of activated laser receivers.
     *
     * @return the old number of activated laser receivers
     */
    public int getOldNbActivatedLaserReceivers() {
        return oldNbActivatedLaserReceivers;
    }

    /**
     * Gets the new number of activated laser receivers.
     *
     * @return the new number of activated laser receivers
     */
    public int getNewNbActivatedLaserReceivers() {
        return newNbActivatedLaserReceivers;
    }
}
