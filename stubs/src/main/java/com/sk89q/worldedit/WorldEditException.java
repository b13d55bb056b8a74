// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit;

/**
 * Parent of the checked errors of WorldEdit.
 */
public abstract class WorldEditException extends Exception {

    protected WorldEditException(String message) {
        super(message);
    }
}
