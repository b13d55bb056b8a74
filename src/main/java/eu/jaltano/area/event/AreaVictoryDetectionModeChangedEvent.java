/*
 * After-action area event that records an Area together with the DetectionMode it had before and
 * the one it has now. It keeps the static HandlerList that Bukkit needs, and every field is final
 * and set once in the constructor.
 */
package eu.jaltano.area.event;

import eu.jaltano.area.Area;
import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.common.event.IAreaEvent;
import eu.jaltano.component.DetectionMode;

import lombok.Getter;

import org.bukkit.event.HandlerList;

public class AreaVictoryDetectionModeChangedEvent extends AAfterActionEvent implements IAreaEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Getter
    private final Area area;
    /**
     * The value held before the change; listeners compare it with newValue to see which transition
     * happened.
     */
    @Getter
    private final DetectionMode oldValue;
    @Getter
    private final DetectionMode newValue;

    public AreaVictoryDetectionModeChangedEvent(Area area, DetectionMode oldValue, DetectionMode newValue) {
        this.area = area;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
