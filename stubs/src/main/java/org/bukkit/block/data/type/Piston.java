// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

/**
 * A piston or sticky piston.
 */
public interface Piston extends Directional {

    /**
     * @return true if the arm is out
     */
    boolean isExtended();
}
