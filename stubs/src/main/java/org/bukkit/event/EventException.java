// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event;

/**
 * Thrown when a listener fails.
 */
public class EventException extends Exception {

    public EventException(Throwable cause) {
        super(cause);
    }
}
