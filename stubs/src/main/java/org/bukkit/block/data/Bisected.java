// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data;

/**
 * Block data of a block two blocks tall, such as a door.
 */
public interface Bisected extends BlockData {

    /**
     * Which of the two blocks this is.
     */
    enum Half {
        TOP,
        BOTTOM
    }

    void setHalf(Half half);

    /**
     * @return which half of the two-block space it takes
     */
    Half getHalf();
}
