/*
 * Bukkit event that carries one Area and is typed as an after-action area event. It keeps a single
 * static HandlerList, which both the instance accessor and the static accessor return.
 */
package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import lombok.Getter;

import org.bukkit.event.HandlerList;

public class AreaVictoryAreasDeletedEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * Bukkit reads listeners from the static getHandlerList, so both accessors must return this
     * same shared list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    @Getter
    private final Area area;

    public AreaVictoryAreasDeletedEvent(Area area) {
        this.area = area;
    }


    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
