// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block;

/**
 * A snapshot of a block, implemented by the host.
 */
public interface BlockState {

    /**
     * Writes the snapshot back to the world.
     *
     * @return whether the block was updated
     */
    boolean update();
}
