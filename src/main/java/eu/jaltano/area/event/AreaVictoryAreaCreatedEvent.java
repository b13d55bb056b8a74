/*
 * Bukkit event that carries the Area it concerns. It is typed as an after-action area event, and
 * its constructor only stores that reference.
 */
package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import lombok.Getter;

import org.bukkit.event.HandlerList;

public class AreaVictoryAreaCreatedEvent extends AAfterActionEvent implements IAreaEvent {

    /**
     * Bukkit finds listeners through the static getHandlerList, so this list is shared by every
     * instance and is returned by both accessors.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    @Getter
    private final Area area;

    public AreaVictoryAreaCreatedEvent(Area area) {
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
