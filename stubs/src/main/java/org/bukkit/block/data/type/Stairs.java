// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;

/**
 * Stairs block data: the way they face, their half and their shape.
 */
public interface Stairs extends Bisected, Directional {

    /**
     * The shape of stairs, given by the stairs around them.
     */
    enum Shape {
        /**
         * Only STRAIGHT here; Bukkit also has the inner and outer corner shapes.
         */
        STRAIGHT
    }

    /**
     * @return the shape of the stairs
     */
    Shape getShape();
}
