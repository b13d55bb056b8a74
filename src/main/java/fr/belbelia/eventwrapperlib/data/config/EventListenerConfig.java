/*
 * Holds the Bukkit registration options for a listener: the event priority, whether cancelled
 * events are skipped, and a flag for registering again on server restart. It has no setters, so
 * values come from one of the two constructors.
 */
package fr.belbelia.eventwrapperlib.data.config;

import com.google.gson.annotations.Expose;

import org.bukkit.event.EventPriority;

public final class EventListenerConfig {

    @Expose private EventPriority eventPriority;
    @Expose private boolean ignoreCancelled;
    @Expose private boolean registerOnServerRestart;

    public EventListenerConfig() {
        // Defaults are HIGHEST priority, cancelled events ignored and no registration again on
        // server restart.
        this.eventPriority = EventPriority.HIGHEST;
        this.ignoreCancelled = true;
        this.registerOnServerRestart = false;
    }

    public EventListenerConfig(EventPriority eventPriority, boolean ignoreCancelled, boolean registerOnServerRestart) {
        this.eventPriority = eventPriority;
        this.ignoreCancelled = ignoreCancelled;
        this.registerOnServerRestart = registerOnServerRestart;
    }

    public EventPriority getEventPriority() {
        return eventPriority;
    }

    public boolean isIgnoreCancelled() {
        return ignoreCancelled;
    }

    public boolean isRegisterOnServerRestart() {
        return registerOnServerRestart;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventListenerConfig that)) return false;

        if (ignoreCancelled != that.ignoreCancelled) return false;
        if (registerOnServerRestart != that.registerOnServerRestart) return false;
        // Enum constants are singletons, so == is a valid comparison, and it also treats two null
        // priorities as equal.
        return eventPriority == that.eventPriority;
    }

    @Override
    public int hashCode() {
        int result = eventPriority != null ? eventPriority.hashCode() : 0;
        result = 31 * result + (ignoreCancelled ? 1 : 0);
        result = 31 * result + (registerOnServerRestart ? 1 : 0);
        return result;
    }
}
