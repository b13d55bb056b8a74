// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The listeners of one event class, by priority.
 */
public class HandlerList {

    private static final List<HandlerList> ALL = new ArrayList<>();
    private final EnumMap<EventPriority, List<RegisteredListener>> byPriority = new EnumMap<>(EventPriority.class);

    public HandlerList() {
        for (EventPriority priority : EventPriority.values()) {
            byPriority.put(priority, new ArrayList<>());
        }
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /**
     * A listener registered twice is kept twice here, while Bukkit throws IllegalStateException
     * instead.
     */
    public synchronized void register(RegisteredListener listener) {
        byPriority.get(listener.getPriority()).add(listener);
    }

    public synchronized void unregister(Listener listener) {
        byPriority.values().forEach(list -> list.removeIf(r -> r.getListener() == listener));
    }

    public synchronized void unregister(Plugin plugin) {
        byPriority.values().forEach(list -> list.removeIf(r -> r.getPlugin() == plugin));
    }

    public static void unregisterAll(Listener listener) {
        synchronized (ALL) {
            ALL.forEach(h -> h.unregister(listener));
        }
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            ALL.forEach(h -> h.unregister(plugin));
        }
    }

    /**
     * @return the listeners, lowest priority first
     */
    public synchronized RegisteredListener[] getRegisteredListeners() {
        // Builds a new array on each call, unlike Bukkit, which returns its cached baked array.
        List<RegisteredListener> all = new ArrayList<>();
        byPriority.values().forEach(all::addAll);
        return all.toArray(new RegisteredListener[0]);
    }
}
