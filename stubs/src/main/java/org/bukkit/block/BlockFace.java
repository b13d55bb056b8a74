// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block;

/**
 * The six faces of a block.
 */
public enum BlockFace {
    NORTH,
    EAST,
    SOUTH,
    WEST,
    UP,
    DOWN
}
