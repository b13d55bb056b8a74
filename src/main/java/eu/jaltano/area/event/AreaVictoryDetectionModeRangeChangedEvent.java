/*
 * After-action area event that records an Area's old integer range and its new one, as min and max
 * pairs. It keeps the static HandlerList that Bukkit requires.
 */
package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import lombok.Getter;

import org.bukkit.event.HandlerList;

public class AreaVictoryDetectionModeRangeChangedEvent extends AAfterActionEvent implements IAreaEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Getter
    private final Area area;
    /**
     * The old bounds are kept separate from the new ones so listeners can compare them pair by
     * pair.
     */
    @Getter
    private final int oldMin;
    @Getter
    private final int oldMax;
    @Getter
    private final int newMin;
    @Getter
    private final int newMax;

    /**
     * All four bounds are plain ints, so arguments given in the wrong order still compile; they
     * must be passed as old min, old max, new min, new max.
     */
    public AreaVictoryDetectionModeRangeChangedEvent(Area area, int oldMin, int oldMax, int newMin, int newMax) {
        this.area = area;
        this.oldMin = oldMin;
        this.oldMax = oldMax;
        this.newMin = newMin;
        this.newMax = newMax;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
