/*
 * Holds an event class and an optional condition, and test casts the given event to that class
 * before asking the condition, with the library and handle passed through unchanged. Two instances
 * are equal when both the class and the condition object are equal, and the hash uses the same two
 * fields.
 */
package fr.belbelia.eventwrapperlib.data.condition;

import fr.belbelia.eventwrapperlib.ConditionActionHandle;
import fr.belbelia.eventwrapperlib.EventWrapperLib;

import java.util.Objects;

import org.bukkit.event.Event;

/**
 * Pairs an event type with a serializable condition; a null condition lets every event of that type pass.
 */
public class EventCondition<T extends Event> {

    private final Class<T> eventClass;
    private final SerializableTriPredicate<T> condition;

    public EventCondition(Class<T> eventClass, SerializableTriPredicate<T> condition) {
        this.eventClass = eventClass;
        this.condition = condition;
    }

    public final Class<T> getEventClass() {
        return eventClass;
    }

    /**
     * May be null, which means always true.
     */
    public final SerializableTriPredicate<T> getCondition() {
        return condition;
    }

    public final boolean test(EventWrapperLib eventWrapperLib, ConditionActionHandle handle, Event event) {
        // cast throws ClassCastException when the event is not an instance of eventClass, even
        // when the condition is null, because the cast runs before the null check.
        T castedEvent = eventClass.cast(event);
        return condition == null || condition.test(eventWrapperLib, handle, castedEvent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventCondition<?> that)) return false;

        if (!Objects.equals(eventClass, that.eventClass)) return false;
        return Objects.equals(condition, that.condition);
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, in line with the null handling of Objects.equals in equals.
        int result = eventClass != null ? eventClass.hashCode() : 0;
        result = 31 * result + (condition != null ? condition.hashCode() : 0);
        return result;
    }
}
