/*
 * Before-action area event that carries an Area, its current min and max corner Locations and the
 * proposed ones. All of these are final and set once in the constructor. The only mutable state is
 * a nullable cancel reason that listeners may set. A static HandlerList is returned by both
 * accessors, as Bukkit event lookup requires.
 */
package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.common.event.IAreaEvent;

import javax.annotation.Nullable;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.event.HandlerList;

/**
 * Fired before an area is resized, with its old and new corner locations.
 */
public class PlayerTryToResizeAreaEvent extends ABeforeActionEvent implements IAreaEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Getter
    private final Area area;
    /**
     * The current corners sit beside the proposed ones so listeners can compare the two boxes
     * before deciding.
     */
    @Getter
    private final Location oldMinLocation;
    @Getter
    private final Location oldMaxLocation;
    @Getter
    private final Location newMinLocation;
    @Getter
    private final Location newMaxLocation;

    /**
     * Optional reason set by a listener that cancels the event.
     */
    @Nullable
    @Getter
    @Setter
    private String cancelReason;

    /**
     * The four Location arguments share one type, so a swapped order still compiles; pass the old
     * min and max first, then the new min and max.
     */
    public PlayerTryToResizeAreaEvent(Area area, Location oldMinLocation, Location oldMaxLocation,
            Location newMinLocation, Location newMaxLocation) {
        this.area = area;
        this.oldMinLocation = oldMinLocation;
        this.oldMaxLocation = oldMaxLocation;
        this.newMinLocation = newMinLocation;
        this.newMaxLocation = newMaxLocation;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
