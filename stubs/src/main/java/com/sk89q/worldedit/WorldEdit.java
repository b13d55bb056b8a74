// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

/**
 * The WorldEdit engine.
 */
public final class WorldEdit {

    private static final WorldEdit INSTANCE = new WorldEdit();

    private WorldEdit() {
    }

    /**
     * @return the engine
     */
    public static WorldEdit getInstance() {
        return INSTANCE;
    }

    /**
     * @return a new batch of changes to the world
     */
    public EditSession newEditSession(World world) {
        return new EditSession(world);
    }
}
