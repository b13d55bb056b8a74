/*
 * Carries the Cube and the Emancipation Grid it hit to Bukkit listeners after the hit has
 * happened. It is an after-action event holding both references unchanged.
 */
package eu.jaltano.component.emancipationgrid.event;

import eu.jaltano.common.event.AAfterActionEvent;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;

import org.bukkit.event.HandlerList;

/**
 * Called when a Cube hits an Emancipation Grid.
 */
public class CubeHitEmancipationGridEvent extends AAfterActionEvent {

    /**
     * Every instance shares this list, because Bukkit registers listeners through the static
     * getHandlerList and dispatches through getHandlers, so both must return it.
     */
    private static final HandlerList handlers = new HandlerList();

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    private final Cube cube;
    private final EmancipationGrid grid;

    public CubeHitEmancipationGridEvent(Cube cube, EmancipationGrid grid) {
        this.cube = cube;
        this.grid = grid;
    }

    public Cube getCube() {
        return cube;
    }

    public EmancipationGrid getGrid() {
        return grid;
    }

}
