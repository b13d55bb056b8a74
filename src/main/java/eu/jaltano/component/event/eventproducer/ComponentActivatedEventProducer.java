/*
 * Turns several component-specific events into one ComponentActivatedEvent: burnable block
 * ignition, concentrator color change, laser receiver activation, conditional component
 * activation, lock opening by a player and redstone sensor activation. Each handler passes the
 * event's component to the inherited trigger. That fires the aggregated event, flagged as first
 * when the component has not triggered since its area was last activated. Area activation clears
 * that memory for the area.
 */
package eu.jaltano.component.event.eventproducer;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.event.AreaActivatedEvent;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.burnableblock.event.BurnableBlockIgnitionEvent;
import eu.jaltano.component.concentrator.event.ConcentratorColorChangeEvent;
import eu.jaltano.component.conditionnalwinnerblock.event.ConditionalComponentActivationEvent;
import eu.jaltano.component.event.ComponentActivatedEvent;
import eu.jaltano.component.laserreceiver.event.LaserReceiverActivationEvent;
import eu.jaltano.component.lock.event.LockPlayerOpenEvent;
import eu.jaltano.component.redstonesensor.event.RedstoneSensorActivateEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Producer of aggregated component activation events.
 */
public class ComponentActivatedEventProducer extends AAggregatedComponentEventProducer<ComponentActivatedEvent> implements Listener {

    /**
     * Constructor.
     */
    public ComponentActivatedEventProducer() {
        // Constructing an instance registers it with Bukkit right away, so each instance built
        // gets its own set of handlers.
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    protected ComponentActivatedEvent buildEvent(IComponent component, boolean firstActivationSinceAreaActivation) {
        return new ComponentActivatedEvent(component, firstActivationSinceAreaActivation);
    }

    @Override
    @EventHandler
    public void onAreaActivatedEvent(AreaActivatedEvent areaActivatedEvent) {
        super.onAreaActivatedEvent(areaActivatedEvent);
    }

    /**
     * Example: after an area activation, a burnable block that ignites twice gives a first flag of
     * true, then false.
     */
    @EventHandler
    public void onBurnableBlockIgnitionEvent(BurnableBlockIgnitionEvent burnableBlockIgnitionEvent) {
        trigger(burnableBlockIgnitionEvent.getComponent());
    }

    @EventHandler
    public void onConcentratorColorChangeEvent(ConcentratorColorChangeEvent concentratorColorChangeEvent) {
        trigger(concentratorColorChangeEvent.getComponent());
    }

    @EventHandler
    public void onLaserReceiverActivationEvent(LaserReceiverActivationEvent laserReceiverActivationEvent) {
        trigger(laserReceiverActivationEvent.getComponent());
    }

    @EventHandler
    public void onConditionalComponentActivationEvent(ConditionalComponentActivationEvent conditionalComponentActivationEvent) {
        trigger(conditionalComponentActivationEvent.getComponent());
    }

    @EventHandler
    public void onLockPlayerOpenEvent(LockPlayerOpenEvent lockPlayerOpenEvent) {
        trigger(lockPlayerOpenEvent.getComponent());
    }

    @EventHandler
    public void onRedstoneSensorActivateEvent(RedstoneSensorActivateEvent redstoneSensorActivateEvent) {
        trigger(redstoneSensorActivateEvent.getComponent());
    }

}
