// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event;

/**
 * The order in which listeners run, lowest first.
 */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
