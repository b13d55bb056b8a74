package eu.jaltano.area.event;

import eu.jaltano.common.event.AAfterActionEvent;

import org.bukkit.event.HandlerList;

/**
 * An Event which raises after an area is linked.
 */
public class AreaLinkedEvent extends AAfterActionEvent {

    /**
     * This Event's Handler list
     */
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * The link is described by ids only. First and second follow the caller's order, and nothing
     * here checks that they differ.
     */
    private final int firstAreaId;
    private final int secondAreaId;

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
     * @param firstAreaId the first area id of the areas participating in the
     * link
     * @param secondAreaId the second area id of the areas participating in the
     * link
     */
    public AreaLinkedEvent(int firstAreaId, int secondAreaId) {
        super();
        this.firstAreaId = firstAreaId;
        this.secondAreaId = secondAreaId;
    }

    /**
     * Returns the first area id of the areas participating in the link.
     *
     * @return the first area id of the areas participating in the link
     */
    public int getFirstAreaId() {
        return firstAreaId;
    }

    /**
     * Returns the second area id of the areas participating in the link.
     *
     * @return the second area id of the areas participating in the link
     */
    public int getSecondAreaId() {
        return secondAreaId;
    }
}
