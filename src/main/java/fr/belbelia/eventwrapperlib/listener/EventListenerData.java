/*
 * Stores condition-action pairs for one event class in a concurrent map keyed by pair UUID, and
 * connects them to Bukkit through a single anonymous Listener. register creates that Listener and
 * registers an executor with the plugin manager. Each dispatched event runs every stored pair: the
 * action runs when the pair's condition passes or when no condition is set. Pairs can be added or
 * removed while the listener is registered, because the executor reads the map at dispatch time.
 * register and unregister must alternate; calling either one twice in a row throws
 * IllegalStateException.
 */
package fr.belbelia.eventwrapperlib.listener;

import fr.belbelia.eventwrapperlib.ConditionActionHandle;
import fr.belbelia.eventwrapperlib.EventListenerView;
import fr.belbelia.eventwrapperlib.EventManager;
import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.action.TriConsumer;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.java.JavaPlugin;

public class EventListenerData {

    /**
     * ConcurrentHashMap lets pairs change while dispatch iterates the values, without a
     * ConcurrentModificationException.
     */
    protected Map<UUID, ConditionActionPair<? extends Event>> conditionActionPairsPerId = new ConcurrentHashMap<>();

    /**
     * Non-null exactly while registered; it is also the handler identity passed to
     * HandlerList.unregisterAll.
     */
    protected Listener listener = null;

    protected Class<? extends Event> eventClass;

    EventListenerData(Collection<ConditionActionPair<? extends Event>> conditionActionPairs, Class<? extends Event> eventClass) {
        this(eventClass);

        // Each pair is stored under its own id; a later pair with a duplicate id replaces the
        // earlier one.
        conditionActionPairs.forEach(this::addConditionAction);
    }

    EventListenerData(Class<? extends Event> eventClass) {
        this.eventClass = eventClass;
    }

    <T extends Event> void addConditionAction(EventCondition<T> condition, EventAction<T> action) {
        ConditionActionPair<T> conditionActionPair = new ConditionActionPair<>(condition, action);
        addConditionAction(conditionActionPair);
    }

    void addConditionAction(ConditionActionPair<? extends Event> conditionActionPair) {
        conditionActionPairsPerId.put(conditionActionPair.getId(), conditionActionPair);
    }

    void removeConditionAction(EventCondition<? extends Event> condition) {
        // Removes every pair whose condition equals the argument, not only the first one, using
        // EventCondition.equals.
        conditionActionPairsPerId.values().removeIf(conditionActionPair -> conditionActionPair.getCondition().equals(condition));
    }

    void removeConditionAction(EventAction<? extends Event> action) {
        conditionActionPairsPerId.values().removeIf(conditionActionPair -> conditionActionPair.getAction().equals(action));
    }

    void removeConditionAction(UUID conditionActionPairId) {
        conditionActionPairsPerId.remove(conditionActionPairId);
    }

    Optional<ConditionActionPair<?>> getConditionActionPair(UUID conditionActionPairId) {
        return Optional.ofNullable(conditionActionPairsPerId.get(conditionActionPairId));
    }

    public boolean hasCondition(EventCondition<? extends Event> condition) {
        return conditionActionPairsPerId.values().stream()
                .anyMatch(conditionActionPair -> conditionActionPair.getCondition().equals(condition));
    }

    public boolean hasAction(EventAction<? extends Event> action) {
        return conditionActionPairsPerId.values().stream()
                .anyMatch(conditionActionPair -> conditionActionPair.getAction().equals(action));
    }

    boolean has(UUID conditionActionPairId) {
        return conditionActionPairsPerId.containsKey(conditionActionPairId);
    }

    boolean isEmpty() {
        return conditionActionPairsPerId.isEmpty();
    }

    public void forEach(Consumer<ConditionActionPair<? extends Event>> consumer) {
        conditionActionPairsPerId.values().forEach(consumer);
    }

    private EventExecutor getBukkitExecutor(JavaPlugin plugin, EventMultipleConditionActionListener conditionActionListener) {
        EventWrapperLib eventWrapperLib = EventWrapperLib.getInstance(plugin);
        EventManager eventManager = eventWrapperLib.getEventManager();
        EventListenerView listenerView = eventManager.createView(conditionActionListener);
        // getExecutor is called again on each event, so the loop sees the map as it is at dispatch
        // time; the view is created only once, at registration.
        return (listener, event) -> getExecutor(eventWrapperLib, listenerView).accept(plugin, listener, event);
    }

    protected TriConsumer<JavaPlugin, Listener, Event> getExecutor(EventWrapperLib eventWrapperLib, EventListenerView listenerView) {
        return (plugin, listener, event) -> {
            for (ConditionActionPair<? extends Event> conditionActionPair : conditionActionPairsPerId.values()) {
                EventCondition<? extends Event> condition = conditionActionPair.getCondition();
                EventAction<? extends Event> action = conditionActionPair.getAction();
                // A new handle is built for each pair on each event, tying that pair to the shared
                // listener view.
                ConditionActionHandle handle = new ConditionActionHandle(conditionActionPair, listenerView);
                // A null condition means the action always runs; a false test skips only this
                // pair, and the loop goes on with the rest.
                if (condition != null && !condition.test(eventWrapperLib, handle, event)) continue;
                action.accept(eventWrapperLib, handle, event);
            }
        };
    }

    void register(JavaPlugin plugin, EventListenerConfig config, EventMultipleConditionActionListener conditionActionListener) {
        // A second call without unregister throws, so each instance has at most one Bukkit
        // handler.
        if (listener != null) throw new IllegalStateException("Can't register a listener twice.");

        // An empty Listener serves only as the owner key for this registration and later for
        // unregisterAll.
        listener = new Listener() {};
        Bukkit.getPluginManager().registerEvent(eventClass, listener, config.getEventPriority(),
                getBukkitExecutor(plugin, conditionActionListener), plugin, config.isIgnoreCancelled());
    }

    void unregister() {
        if (listener == null) throw new IllegalStateException("Can't unregister a listener that is not registered yet.");

        HandlerList.unregisterAll(listener);
        // Clearing the field lets register be called again.
        listener = null;
    }
}
