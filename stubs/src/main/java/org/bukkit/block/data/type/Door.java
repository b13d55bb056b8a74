// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Openable;

/**
 * Block data of one half of a door.
 */
public interface Door extends Bisected, Directional, Openable {

    /**
     * The side the door hinges on, seen from its facing.
     */
    enum Hinge {
        LEFT,
        RIGHT
    }

    void setHinge(Hinge hinge);
}
