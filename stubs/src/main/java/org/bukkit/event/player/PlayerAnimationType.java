// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.player;

/**
 * The arm a player swings.
 */
public enum PlayerAnimationType {
    ARM_SWING
}
