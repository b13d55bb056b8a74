// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event;

/**
 * Something that happens on the server, handed to listeners.
 */
public abstract class Event {

    private final boolean async;
    private String name;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        if (name == null) {
            name = getClass().getSimpleName();
        }
        return name;
    }

    public abstract HandlerList getHandlers();

    public final boolean isAsynchronous() {
        return async;
    }
}
