/*
 * After-action event that carries the set of integer area ids it reports. The class-level Getter
 * exposes that set, and the constructor stores the reference it is given.
 */
package eu.jaltano.area.event;

import eu.jaltano.common.event.AAfterActionEvent;

import java.util.Set;

import lombok.Getter;

import org.bukkit.event.HandlerList;

@Getter
public class WorldAreasUnloadedEvent extends AAfterActionEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * It holds the exact Set passed to the constructor, with no copy made here.
     */
    private final Set<Integer> unloadedAreaIds;

    public WorldAreasUnloadedEvent(Set<Integer> unloadedAreaIds) {
        this.unloadedAreaIds = unloadedAreaIds;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

}
