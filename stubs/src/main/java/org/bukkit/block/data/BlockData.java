// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data;

import org.bukkit.Material;

/**
 * The data of a block (its type and states), implemented by the host.
 */
public interface BlockData extends Cloneable {

    Material getMaterial();

    /**
     * @return the block data string, for example {@code minecraft:oak_stairs[facing=north]}
     */
    String getAsString();

    BlockData clone();
}
