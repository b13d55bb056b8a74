/*
 * Turns laser receiver and conditional component deactivations into one ComponentDeactivatedEvent.
 * The first-since-area-activation state is this producer's own, separate from the activation
 * producer's.
 */
package eu.jaltano.component.event.eventproducer;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.event.AreaActivatedEvent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.conditionnalwinnerblock.event.ConditionalComponentDeactivationEvent;
import eu.jaltano.component.event.ComponentDeactivatedEvent;
import eu.jaltano.component.laserreceiver.event.LaserReceiverDeactivationEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Producer of the aggregated component deactivation event.
 */
public class ComponentDeactivatedEventProducer extends AAggregatedComponentEventProducer<ComponentDeactivatedEvent> implements Listener {

    /**
     * Constructor.
     */
    public ComponentDeactivatedEventProducer() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    protected ComponentDeactivatedEvent buildEvent(IComponent component, boolean firstDeactivationSinceAreaActivation) {
        return new ComponentDeactivatedEvent(component, firstDeactivationSinceAreaActivation);
    }

    /**
     * This public annotated override is what Bukkit registers. Area activation resets which
     * components have already been deactivated in that area.
     */
    @Override
    @EventHandler
    public void onAreaActivatedEvent(AreaActivatedEvent areaActivatedEvent) {
        super.onAreaActivatedEvent(areaActivatedEvent);
    }

    /**
     * A component counts as a first deactivation even if it was activated earlier, since the
     * activation producer's state is separate.
     */
    @EventHandler
    public void onLaserReceiverDeactivationEvent(LaserReceiverDeactivationEvent laserReceiverDeactivationEvent) {
        trigger(laserReceiverDeactivationEvent.getComponent());
    }

    @EventHandler
    public void onConditionalComponentDeactivationEvent(ConditionalComponentDeactivationEvent conditionalComponentDeactivationEvent) {
        trigger(conditionalComponentDeactivationEvent.getComponent());
    }
}
