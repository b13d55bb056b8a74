/*
 * Groups condition/action pairs by the event class they should fire on, keeping one
 * EventListenerData per class in a map. The constructor routes each pair to a class derived from
 * its condition and action, while later adds and removes go through the same map. Any
 * EventListenerData left with no pairs is unregistered and dropped. register passes the plugin,
 * config and this listener to every EventListenerData and sets the listening flag, so data created
 * by addConditionAction afterwards is registered at once. unregister reverses this and by default
 * also clears the map.
 */
package fr.belbelia.eventwrapperlib.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/**
 * Listener that associate multiple events, each one with his pair of Condition and Action
 */
public class EventMultipleConditionActionListener {

    protected final UUID uuid;
    /**
     * Keys are unique, so every pair resolved to the same class shares one EventListenerData.
     */
    protected final Map<Class<? extends Event>, EventListenerData> events = new HashMap<>();
    protected final EventListenerConfig config;
    /**
     * Only register and unregister change this; addConditionAction reads it to decide whether
     * newly created data must be registered immediately.
     */
    protected boolean listening = false;

    public EventMultipleConditionActionListener(EventListenerConfig config) {
        // An empty list yields an empty map, and the listener stays not listening until register
        // is called.
        this(UUID.randomUUID(), new ArrayList<>(), config);
    }

    public EventMultipleConditionActionListener(Collection<ConditionActionPair<? extends Event>> pairs, EventListenerConfig config) {
        this(UUID.randomUUID(), pairs, config);
    }

    public EventMultipleConditionActionListener(UUID uuid, Collection<ConditionActionPair<? extends Event>> pairs, EventListenerConfig config) {
        this.uuid = uuid;
        this.config = config;

        // A null collection gives the same empty map as the config-only constructor.
        if (Objects.isNull(pairs)) return;

        for (ConditionActionPair<? extends Event> pair : pairs) {
            EventCondition<? extends Event> condition = pair.getCondition();
            EventAction<? extends Event> action = pair.getAction();

            //Get the most precise event if there is a problem between class of condition and class of action
            //If an event is too generic, it may be difficult to ignore it
            //TODO handle this
            //example
            //class of Condition :    BlockEvent
            //class of action :       BlockBreakEvent
            //condition can be true if it's an BlockPlaceEvent
            //action will only handle BlockBreakEvent
            Class<? extends Event> eventClass;
            // Each pair needs a non-null action, since its class is always read. With a null
            // condition or equal classes, the action's class is used. Otherwise the condition's
            // class wins only when it is a subclass of the action's class: a BlockBreakEvent
            // condition with a BlockEvent action gives BlockBreakEvent. A BlockEvent condition
            // with a BlockBreakEvent action keeps BlockBreakEvent.
            if (condition == null || condition.getEventClass().equals(action.getEventClass()))
                eventClass = action.getEventClass();
            else
                eventClass = action.getEventClass().isAssignableFrom(condition.getEventClass()) ? condition.getEventClass() : action.getEventClass();


            // Throwing here aborts the constructor, so no listener is built even if earlier pairs
            // were valid.
            if (Modifier.isAbstract(eventClass.getModifiers()))
                throw new IllegalStateException("The class \"" + eventClass.getSimpleName() + "\" is abstract and can't be listened.");

            // Get-or-create: the first pair for a class creates its EventListenerData, and later
            // pairs are appended to it.
            EventListenerData thisEventListenerData = events.get(eventClass);
            if (thisEventListenerData == null) {
                thisEventListenerData = new EventListenerData(eventClass);
                events.put(eventClass, thisEventListenerData);
            }

            thisEventListenerData.addConditionAction(pair);
        }
    }

    public final UUID getUUID() {
        return this.uuid;
    }

    /**
     * Only the map is read-only; the EventListenerData values inside it can still be changed.
     */
    public final Map<Class<? extends Event>, EventListenerData> getAssociations() {
        return Collections.unmodifiableMap(this.events);
    }

    public final EventListenerConfig getConfig() {
        return this.config;
    }

    @Nullable
    final EventListenerData getEventListenerData(Class<? extends Event> eventClass) {
        return this.events.get(eventClass);
    }

    public <T extends Event> void addConditionAction(JavaPlugin plugin, ConditionActionPair<T> conditionActionPair) {
        // Unlike the constructor, this uses the pair's own event class directly, with no
        // abstract-class check and no condition/action reconciliation.
        Class<T> eventClass = conditionActionPair.getEventClass();

        EventListenerData thisEventListenerData = this.events.get(eventClass);
        if (thisEventListenerData == null) {
            thisEventListenerData = new EventListenerData(eventClass);

            // The plugin is only used on this branch, for a class not yet present while the
            // listener is already listening.
            if (this.listening) this.register(plugin, thisEventListenerData);

            this.events.put(eventClass, thisEventListenerData);
        }

        thisEventListenerData.addConditionAction(conditionActionPair);
    }

    /**
     * Returns true whenever an entry exists for the class, whether or not that condition was
     * actually in it.
     */
    public <T extends Event> boolean removeConditionAction(EventCondition<T> condition, Class<T> eventClass) {
        EventListenerData thisEventListenerData = this.events.get(eventClass);
        if (thisEventListenerData != null) {
            thisEventListenerData.removeConditionAction(condition);
            // Once the last pair is gone, the data is unregistered and its map key removed, so
            // isEmpty can become true.
            if (thisEventListenerData.isEmpty())
                this.unregister(thisEventListenerData);
            return true;
        }

        return false;
    }

    public <T extends Event> boolean removeConditionAction(EventAction<T> action, Class<T> eventClass) {
        EventListenerData thisEventListenerData = this.events.get(eventClass);
        if (thisEventListenerData != null) {
            thisEventListenerData.removeConditionAction(action);
            if (thisEventListenerData.isEmpty())
                this.unregister(thisEventListenerData);
            return true;
        }

        return false;
    }

    public <T extends Event> boolean removeConditionAction(UUID conditionActionPairId, Class<T> eventClass) {
        EventListenerData thisEventListenerData = this.events.get(eventClass);
        if (thisEventListenerData != null) {
            thisEventListenerData.removeConditionAction(conditionActionPairId);
            if (thisEventListenerData.isEmpty())
                this.unregister(thisEventListenerData);
            return true;
        }

        return false;
    }

    /**
     *
     * @param conditionActionPairId UUID of the pair of condition and action to remove
     * @return boolean, true if the pair was found. false if not
     * @param <T> Class that extends Event
     */
    public <T extends Event> boolean removeConditionAction(UUID conditionActionPairId) {
        // Scans every class until the first EventListenerData holding the id, so at most one entry
        // is changed.
        EventListenerData found = null;

        for (EventListenerData eventListenerData : this.events.values()) {
            if (eventListenerData.has(conditionActionPairId)) {
                eventListenerData.removeConditionAction(conditionActionPairId);
                found = eventListenerData;
                break;
            }
        }

        if (found != null && found.isEmpty())
            this.unregister(found);

        return found != null;
    }

    /**
     *
     * @param conditionActionPairId UUID of the pair of condition and action in wich you want the pair of condition and action from
     * @return Optional that can be ampty of the pair of condition and action
     */
    public Optional<ConditionActionPair<?>> getConditionActionPairFrom(UUID conditionActionPairId) {
        // Returns the result of the first EventListenerData that reports having the id; the order
        // follows HashMap iteration.
        for (EventListenerData eventListenerData : this.events.values()) {
            if (!eventListenerData.has(conditionActionPairId))
                continue;

            return eventListenerData.getConditionActionPair(conditionActionPairId);
        }

        return Optional.empty();
    }

    public void register(JavaPlugin plugin) {
        // Data already in the map is registered here; data added later is covered by the listening
        // flag.
        Collection<EventListenerData> eventsData = this.events.values();
        for (EventListenerData data : eventsData)
            this.register(plugin, data);

        this.listening = true;
    }

    private void register(JavaPlugin plugin, EventListenerData eventListenerData) {
        eventListenerData.register(plugin, this.config, this);
    }

    public void unregister() {
        this.unregister(true);
    }

    /**
     * Passing false keeps the map, so a later register call reattaches the same pairs; the
     * no-argument form passes true.
     */
    public void unregister(boolean purgeSavedEvents) {
        Collection<EventListenerData> eventsData = this.events.values();
        for (EventListenerData data : eventsData)
            data.unregister();

        if (purgeSavedEvents)
            this.events.clear();

        this.listening = false;
    }

    private void unregister(EventListenerData eventListenerData) {
        eventListenerData.unregister();
        // The key removed is the data's own eventClass, which matches the key it was stored under.
        this.events.remove(eventListenerData.eventClass);
    }

    public boolean isEmpty() {
        return this.events.isEmpty();
    }

    public boolean isListening() {
        return this.listening;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventMultipleConditionActionListener)) return false;
        EventMultipleConditionActionListener that = (EventMultipleConditionActionListener) o;
        // The uuid is not compared: two listeners with equal maps and configs are equal even with
        // different UUIDs.
        if (!Objects.equals(this.events, that.events)) return false;
        return Objects.equals(this.config, that.config);
    }

    @Override
    public int hashCode() {
        int result = this.events != null ? this.events.hashCode() : 0;
        result = 31 * result + (this.uuid != null ? this.uuid.hashCode() : 0);
        result = 31 * result + (this.config != null ? this.config.hashCode() : 0);
        return result;
    }
}
