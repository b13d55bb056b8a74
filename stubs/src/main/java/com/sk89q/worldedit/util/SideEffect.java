// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.util;

/**
 * What a block change may trigger around it.
 */
public enum SideEffect {
    /**
     * Neighbouring blocks are told of the change (block physics).
     */
    NEIGHBORS,
    /**
     * The changed block itself updates.
     */
    UPDATE,
    /**
     * Server events are fired for the change.
     */
    EVENTS;

    /**
     * Whether a side effect applies.
     */
    public enum State {
        OFF,
        DELAYED,
        ON
    }
}
