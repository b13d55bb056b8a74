/*
 * Binds a condition and an action for the same event type under a UUID, which EventListenerData
 * uses as its map key.
 */
package fr.belbelia.eventwrapperlib.listener;

import fr.belbelia.eventwrapperlib.data.action.EventAction;
import fr.belbelia.eventwrapperlib.data.condition.EventCondition;

import java.util.UUID;

import org.bukkit.event.Event;

public final class ConditionActionPair<T extends Event> {

    private UUID id;
    private EventCondition<T> condition;
    private EventAction<T> action;

    public ConditionActionPair(UUID id, EventCondition<T> condition, EventAction<T> action) {
        this.id = id;
        this.condition = condition;
        this.action = action;
    }

    /**
     * A random UUID is assigned, so two pairs built from the same condition and action still get
     * distinct keys.
     */
    public ConditionActionPair(EventCondition<T> condition, EventAction<T> action) {
        this.id = UUID.randomUUID();
        this.condition = condition;
        this.action = action;
    }

    public UUID getId() {
        return id;
    }

    public EventCondition<T> getCondition() {
        return condition;
    }

    public EventAction<T> getAction() {
        return action;
    }

    public Class<T> getEventClass() {
        // Picks the more specific of the condition's and the action's event classes; the cast is
        // unchecked.
        return (Class<T>) EventConditionActionListener.getDeepestChildEventClass(condition.getEventClass(), action.getEventClass());
    }
}
