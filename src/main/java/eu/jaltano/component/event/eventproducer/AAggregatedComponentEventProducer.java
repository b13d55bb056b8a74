package eu.jaltano.component.event.eventproducer;

import eu.jaltano.area.event.AreaActivatedEvent;
import eu.jaltano.common.event.IComponentLEEvent;
import eu.jaltano.component.IComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;

/**
 * Listens for base component events and triggers an aggregated event for each
 * of them, telling whether it is the first one for the component since the
 * last area activation.
 * <p>
 * Subclasses provide a concrete event type through the
 * {@link #buildEvent(IComponent, boolean)} method.
 */
public abstract class AAggregatedComponentEventProducer<T extends Event & IComponentLEEvent> {

    /**
     * Listens for the {@link AreaActivatedEvent} to reset the event system for
     * the given area.
     *
     * @param areaActivatedEvent The triggered
     * {@link AreaActivatedEvent} event.
     */
    protected void onAreaActivatedEvent(AreaActivatedEvent areaActivatedEvent) {
        // Clearing the area's history makes the next trigger of each of its components count as
        // first again.
        Integer areaId = areaActivatedEvent.getArea().getAreaId();
        clearState(areaId);
    }

    /**
     * Stores triggered components since last area activation ids per area id.
     */
    private final HashMap<Integer, Set<Integer>> triggeredComponentsSinceLastAreaActivationIdsPerAreaId = new HashMap<>();

    protected AAggregatedComponentEventProducer() {

    }

    /**
     * Builds the aggregated event from a base component event.
     *
     * @param component The component that triggered the base event.
     * @param firstActivationSinceAreaActivation Tells whether this trigger
     * is the first since the last area activation.
     * @return The built event.
     */
    protected abstract T buildEvent(IComponent component, boolean firstActivationSinceAreaActivation);

    /**
     * Triggers the aggregated event for a component.
     *
     * @param component The component that triggered the base event.
     */
    protected final void trigger(IComponent component) {
        // Components are tracked per area, so the same component id in two areas is counted
        // separately.
        Integer areaId = component.getArea().getAreaId();
        Integer componentId = component.getComponentId();
        // First when the area has no history yet or this component is not in it.
        boolean firstTimeTriggeredSinceLastAreaActivation = !triggeredComponentsSinceLastAreaActivationIdsPerAreaId.containsKey(areaId)
                || !triggeredComponentsSinceLastAreaActivationIdsPerAreaId.get(areaId).contains(componentId);
        T event = buildEvent(component, firstTimeTriggeredSinceLastAreaActivation);
        // The event is called before the component is recorded, so listeners see the flag computed
        // from the state before this trigger.
        Bukkit.getPluginManager().callEvent(event);
        // The component is recorded even when it was already present; later triggers then yield
        // false until the area is activated again.
        triggeredComponentsSinceLastAreaActivationIdsPerAreaId.putIfAbsent(areaId, new HashSet<>());
        triggeredComponentsSinceLastAreaActivationIdsPerAreaId.get(areaId).add(componentId);
    }

    /**
     * Removes the stored event state for the given area.
     *
     * @param areaId The area identifier.
     */
    private void clearState(Integer areaId) {
        // Removing the whole entry is enough, since a missing area counts as no component
        // triggered.
        triggeredComponentsSinceLastAreaActivationIdsPerAreaId.remove(areaId);
    }

}
