/*
 * Lightweight reference to a listener by its UUID, handed to library users in place of the
 * listener itself. fetchListener resolves it through EventManager on each call and returns null
 * once the listener is no longer indexed there. Equality and hash code depend only on the UUID, so
 * views built separately for the same listener collapse into one in a set.
 */
package fr.belbelia.eventwrapperlib;

import fr.belbelia.eventwrapperlib.listener.EventMultipleConditionActionListener;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public final class EventListenerView {
    private final UUID listenerUUID;

    EventListenerView(UUID listenerUUID) {
        this.listenerUUID = listenerUUID;
    }

    EventListenerView(EventMultipleConditionActionListener listener) {
        this(listener.getUUID());
    }

    public UUID getUUID() {
        return listenerUUID;
    }

    @Nullable
    EventMultipleConditionActionListener fetchListener(EventManager eventManager) {
        return eventManager.getListenerFrom(listenerUUID).orElse(null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        EventListenerView that = (EventListenerView) o;
        return Objects.equals(listenerUUID, that.listenerUUID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(listenerUUID);
    }
}
