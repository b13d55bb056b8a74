package eu.jaltano.component.concentrator.listener;

import eu.jaltano.area.Area;
import eu.jaltano.component.common.listener.ARotatableComponentEventsListener;
import eu.jaltano.component.concentrator.Concentrator;

/**
 * Lets the players of a run turn the concentrators of an activated area, as far as the area
 * allows it: a right click turns one step to the right, a right click while sneaking one step
 * up. The change lasts until the area is reset. Players editing puzzles are left to the editor's
 * tools.
 */
public class ConcentratorEventsListener extends ARotatableComponentEventsListener<Concentrator> {

    /**
     * Registers itself to the plugin manager.
     */
    public ConcentratorEventsListener() {
        // The area's H flag governs right turns and its V flag governs sneaking turns up. Building
        // this registers it, so it should be built once.
        super(Concentrator.class, Area::isHConcentratorsRotationAllowed, Area::isVConcentratorsRotationAllowed);
    }
}
