/*
 * Bukkit after-action event that reports a change in how many pressure plates are activated in an
 * area. It holds the area and the old and new counts exactly as they were passed in. The static
 * HandlerList and getHandlerList follow Bukkit's event pattern.
 */
package eu.jaltano.component.cubepressureplate.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import org.bukkit.event.HandlerList;

public class PressurePlatesActivatedChangeEvent extends AAfterActionEvent implements IAreaEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    private final Area area;
    /**
     * The counts are stored unchecked. Nothing here requires them to differ or to be non-negative.
     */
    private final int oldNbActivatedPressurePlates;
    private final int newNbActivatedPressurePlates;

    public PressurePlatesActivatedChangeEvent(Area area, int oldNbActivatedPressurePlates, int newNbActivatedPressurePlates) {
        this.area = area;
        this.oldNbActivatedPressurePlates = oldNbActivatedPressurePlates;
        this.newNbActivatedPressurePlates = newNbActivatedPressurePlates;
    }

    @Override
    public Area getArea() {
        return area;
    }

    public int getOldNbActivatedPressurePlates() {
        return oldNbActivatedPressurePlates;
    }

    public int getNewNbActivatedPressurePlates() {
        return newNbActivatedPressurePlates;
    }

}
