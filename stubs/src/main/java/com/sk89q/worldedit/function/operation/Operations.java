// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

/**
 * Runs operations.
 */
public final class Operations {

    private Operations() {
    }

    /**
     * Runs the operation, step after step, to its end.
     *
     * @throws WorldEditException if a change is refused
     */
    public static void complete(Operation operation) throws WorldEditException {
        Operation next = operation;
        while (next != null) {
            next = next.resume();
        }
    }
}
