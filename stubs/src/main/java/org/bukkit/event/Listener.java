// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event;

/**
 * Marks a class that listens to events.
 */
public interface Listener {
}
