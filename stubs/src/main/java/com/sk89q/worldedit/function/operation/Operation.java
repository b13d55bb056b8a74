// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

/**
 * A task done in steps.
 */
public interface Operation {

    /**
     * Does the next step.
     *
     * @return the operation that does what is left, or null when done
     * @throws WorldEditException if a change is refused
     */
    Operation resume() throws WorldEditException;
}
