/*
 * CubeController.dispenseCube fires this Bukkit event with the distributor and the button pressed,
 * before it touches any existing cube. If the event is cancelled, dispenseCube returns at once, so
 * the distributor's old cube is kept and no new one is spawned. Cancellation state comes from
 * ABeforeActionEvent.
 */
package eu.jaltano.component.cubedistributor.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.component.cubedistributor.CubeCreationButton;
import eu.jaltano.component.cubedistributor.CubeDistributor;

import org.bukkit.event.HandlerList;

public class CubeBeforeCreateEvent extends ABeforeActionEvent {

    private static final HandlerList handlers = new HandlerList();

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * The button that triggered dispensing, whose location dispenseCube also uses for the failure
     * sound.
     */
    private final CubeDistributor distributor;
    private final CubeCreationButton button;

    public CubeBeforeCreateEvent(CubeDistributor distributor, CubeCreationButton button) {
        this.distributor = distributor;
        this.button = button;
    }

    public CubeDistributor getDistributor() {
        return distributor;
    }

    public CubeCreationButton getButton() {
        return button;
    }

}
