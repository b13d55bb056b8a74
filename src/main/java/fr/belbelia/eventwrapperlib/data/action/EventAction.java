/*
 * Wraps a serializable three-argument callback together with the event class it expects, and casts
 * each incoming Bukkit event to that class before running the callback. Subclasses can override
 * preTest to veto a run. Equality and hash code use both the class and the callback.
 */
package fr.belbelia.eventwrapperlib.data.action;

import fr.belbelia.eventwrapperlib.ConditionActionHandle;
import fr.belbelia.eventwrapperlib.EventWrapperLib;

import java.util.Objects;

import org.bukkit.event.Event;

public class EventAction<T extends Event> {

    private final Class<T> eventClass;
    private final SerializableTriConsumer<T> action;

    public EventAction(Class<T> eventClass, SerializableTriConsumer<T> action) {
        this.eventClass = eventClass;
        this.action = action;
    }

    public final Class<T> getEventClass() {
        return eventClass;
    }

    public final SerializableTriConsumer<T> getAction() {
        return action;
    }


    public final void accept(EventWrapperLib eventWrapperLib, ConditionActionHandle handle, Event event) {
        // Class.cast throws ClassCastException when the event is not an instance of eventClass, so
        // callers must pass a matching event.
        T castedEvent = eventClass.cast(event);
        if (!preTest(eventWrapperLib, handle, castedEvent)) return;
        action.accept(eventWrapperLib, handle, castedEvent);
    }

    /**
     * The default hook lets every event through; a false result skips the callback.
     */
    protected boolean preTest(EventWrapperLib eventWrapperLib, ConditionActionHandle handle, T event) {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventAction<?> that)) return false;

        if (!Objects.equals(eventClass, that.eventClass)) return false;
        return Objects.equals(action, that.action);
    }

    @Override
    public int hashCode() {
        int result = eventClass != null ? eventClass.hashCode() : 0;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        return result;
    }
}
