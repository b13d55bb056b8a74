// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit;

/**
 * Thrown when a player's selection lacks a corner or lies in another world.
 */
public class IncompleteRegionException extends WorldEditException {

    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
