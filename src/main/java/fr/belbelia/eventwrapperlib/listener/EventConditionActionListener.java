/*
 * Single condition-action listener that specialises the multi-pair listener to wrap one pair and
 * record the event class it listens to. The static getDeepestChildEventClass chooses that class
 * from the condition's and the action's classes and rejects abstract ones.
 */
package fr.belbelia.eventwrapperlib.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;
import fr.belbelia.eventwrapperlib.data.config.EventListenerConfig;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.UUID;

import org.bukkit.event.Event;
import org.jetbrains.annotations.Nullable;

public class EventConditionActionListener extends EventMultipleConditionActionListener {

    protected Class<? extends Event> eventClass;

    protected EventCondition<? extends Event> condition;
    protected EventAction<? extends Event> action;

    EventConditionActionListener(EventCondition<? extends Event> condition, EventAction<? extends Event> action, EventListenerConfig config) {
        // Delegates to the UUID constructor with a random id, then stores the condition and action
        // fields.
        this(UUID.randomUUID(), condition, action, config);
        this.condition = condition;
        this.action = action;
    }

    EventConditionActionListener(UUID uuid, EventCondition<? extends Event> condition, EventAction<? extends Event> action, EventListenerConfig config) {
        // The pair is passed to the parent as a one-element set; the raw ConditionActionPair type
        // skips generic checks between condition and action.
        super(uuid, Collections.singleton(new ConditionActionPair(condition, action)), config);
        this.eventClass = getDeepestChildEventClass(condition.getEventClass(), action.getEventClass());
    }

    /**
     * Returns the first class when it is a subtype of the second, and otherwise returns the
     * second; when one class is null, it returns the other. Example: (PlayerJoinEvent,
     * PlayerEvent) takes the assignable branch and gives PlayerJoinEvent, and (PlayerEvent,
     * PlayerJoinEvent) falls to the else branch and also gives PlayerJoinEvent.
     */
    public static Class<? extends Event> getDeepestChildEventClass(Class<? extends Event> eventClass1, Class<? extends Event> eventClass2) {
        if (eventClass1 == null && eventClass2 == null) throw new IllegalArgumentException("You should not give two null classes.");

        Class<? extends Event> eventClass;

        if (eventClass1 != null && eventClass2 != null) {
            if (eventClass1.equals(eventClass2)) {
                eventClass = eventClass2;
            } else if (eventClass2.isAssignableFrom(eventClass1)) {
                eventClass = eventClass1;
            } else {
                eventClass = eventClass2;
            }
        } else if (eventClass1 != null) {
            eventClass = eventClass1;
        } else {
            eventClass = eventClass2;
        }

        // The check runs after the choice, so an abstract result throws IllegalStateException even
        // when the other argument was a concrete supertype.
        if (Modifier.isAbstract(eventClass.getModifiers())) {
            throw new IllegalStateException("The class \"" + eventClass.getSimpleName() + "\" is abstract and can't be listened.");
        }

        return eventClass;
    }

    public Class<? extends Event> getEventClass() {
        return eventClass;
    }

    @Nullable
    public EventCondition<? extends Event> getCondition() {
        return condition;
    }

    @Nullable
    public EventAction<? extends Event> getAction() {
        return action;
    }
}
