package eu.jaltano.component.laserreceiver.listener;

import eu.jaltano.area.Area;
import eu.jaltano.component.common.listener.ARotatableComponentEventsListener;
import eu.jaltano.component.laserreceiver.LaserReceiver;
import eu.jaltano.component.laserreceiver.event.LaserReceiverActivationEvent;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import org.bukkit.event.EventHandler;

/**
 * Lets the players of a run turn the laser receivers of an activated area, as far as the area
 * allows it: a right click turns one step to the right, a right click while sneaking one step
 * up. The change lasts until the area is reset. Players editing puzzles are left to the editor's
 * tools. A receiver that turns on is heard.
 */
public class LaserReceiverEventsListener extends ARotatableComponentEventsListener<LaserReceiver> {

    /**
     * Registers itself to the plugin manager.
     */
    public LaserReceiverEventsListener() {
        // The area checks are passed as method references, so each call reads the area's current
        // setting.
        super(LaserReceiver.class, Area::isHLaserReceiversRotationAllowed, Area::isVLaserReceiversRotationAllowed);
    }

    /**
     * Plays the activation sound at a receiver that turns on.
     */
    @EventHandler
    public void onLaserReceiverActivation(LaserReceiverActivationEvent event) {
        // Only activation has a sound here; a receiver that turns off is silent.
        SoundLauncher.playSound(event.getComponent().getComponentLocation(), PlaySoundCause.COMPONENT_ACTIVATED);
    }
}
