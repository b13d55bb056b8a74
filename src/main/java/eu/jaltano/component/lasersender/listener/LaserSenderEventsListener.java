package eu.jaltano.component.lasersender.listener;

import eu.jaltano.area.Area;
import eu.jaltano.component.common.listener.ARotatableComponentEventsListener;
import eu.jaltano.component.lasersender.LaserSender;

/**
 * Lets the players of a run turn the laser senders of an activated area, as far as the area
 * allows it: a right click turns one step to the right, a right click while sneaking one step
 * up. The change lasts until the area is reset. Players editing puzzles are left to the editor's
 * tools.
 */
public class LaserSenderEventsListener extends ARotatableComponentEventsListener<LaserSender> {

    /**
     * Registers itself to the plugin manager.
     */
    public LaserSenderEventsListener() {
        // The area decides each kind of turn separately through these two checks, passed in the
        // order the parent constructor expects; swapping them would swap which turn each setting
        // allows.
        super(LaserSender.class, Area::isHLaserSendersRotationAllowed, Area::isVLaserSendersRotationAllowed);
    }
}
