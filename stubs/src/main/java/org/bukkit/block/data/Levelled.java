// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data;

/**
 * Block data with a level, implemented by the host.
 */
public interface Levelled extends BlockData {

    void setLevel(int level);

    int getMaximumLevel();

    /**
     * @return the current level
     */
    int getLevel();
}
