// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.block;

/**
 * The kinds of click a player makes.
 */
public enum Action {
    LEFT_CLICK_BLOCK,
    RIGHT_CLICK_BLOCK,
    LEFT_CLICK_AIR,
    /**
     * Lacks Bukkit's PHYSICAL action.
     */
    RIGHT_CLICK_AIR
}
