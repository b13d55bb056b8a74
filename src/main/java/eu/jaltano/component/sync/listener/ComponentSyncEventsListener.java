/*
 * Forwards rotation, mirror placement, mirror removal and gravity strength changes on a component
 * to the sync propagation service, so that synced components follow. Construction registers the
 * handlers with the server's plugin manager. Each handler runs at MONITOR priority and propagates
 * only when the event's ActionCause is PLAYER or COMMAND. Changes with any other cause are not
 * spread.
 */
package eu.jaltano.component.sync.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.component.gravitationalsphere.event.GravitationalSphereGravityStrengthChangeEvent;
import eu.jaltano.component.mirrorsupport.event.MirrorPlacedEvent;
import eu.jaltano.component.mirrorsupport.event.MirrorRemovedEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.component.sync.service.ComponentSyncPropagationService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Listens to component events that should propagate to their synced components.
 * Only changes caused by a player or a command are propagated.
 */
public class ComponentSyncEventsListener implements Listener {

    /**
     * Registration happens in the constructor, so creating the listener is enough to start
     * receiving events.
     */
    public ComponentSyncEventsListener() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * At MONITOR priority, the handler runs after handlers of lower priorities for the same event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRotation(ComponentRotationEvent event) {
        if (!isSyncTriggerable(event.getActionCause())) {
            return;
        }
        ComponentSyncPropagationService.getInstance().propagateRotation(event.getComponent(), event.getRotationType());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMirrorPlaced(MirrorPlacedEvent event) {
        if (!isSyncTriggerable(event.getActionCause())) {
            return;
        }
        ComponentSyncPropagationService.getInstance().propagateMirrorPlacement(event.getMirrorContainer(), event.getColor());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMirrorRemoved(MirrorRemovedEvent event) {
        if (!isSyncTriggerable(event.getActionCause())) {
            return;
        }
        ComponentSyncPropagationService.getInstance().propagateMirrorRemoval(event.getMirrorContainer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onGravityStrengthChanged(GravitationalSphereGravityStrengthChangeEvent event) {
        if (!isSyncTriggerable(event.getActionCause())) {
            return;
        }
        // The strength passed on is read from the component when the event is handled, rather than
        // taken from a separate event value.
        ComponentSyncPropagationService.getInstance()
            .propagateGravityStrength(event.getComponent(), event.getComponent().getCurrentGravityStrength());
    }

    /**
     * Every other ActionCause, including null, returns false.
     */
    private boolean isSyncTriggerable(ActionCause cause) {
        return cause == ActionCause.PLAYER || cause == ActionCause.COMMAND;
    }
}
