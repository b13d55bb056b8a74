// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.scoreboard;

/**
 * Where an objective is shown.
 */
public enum DisplaySlot {
    SIDEBAR
}
