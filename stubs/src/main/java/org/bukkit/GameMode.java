// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

/**
 * The game modes of a player.
 */
public enum GameMode {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
