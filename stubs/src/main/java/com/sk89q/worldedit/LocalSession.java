// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

/**
 * One player's WorldEdit state: the cuboid selection between a first and a second corner.
 */
public class LocalSession {

    private World selectionWorld;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    /**
     * @return the world of the selection, null when nothing is selected
     */
    public World getSelectionWorld() {
        return selectionWorld;
    }

    /**
     * @return the selected cuboid
     * @throws IncompleteRegionException if a corner is missing or the selection is in another world
     */
    public Region getSelection(World world) throws IncompleteRegionException {
        if (selectionWorld == null || !selectionWorld.equals(world) || pos1 == null || pos2 == null) {
            throw new IncompleteRegionException();
        }
        // Always a cuboid here; WorldEdit selections can take other shapes.
        return new CuboidRegion(world, pos1, pos2);
    }

    /**
     * Sets the first corner; a corner kept from another world is dropped.
     */
    public void selectPrimary(World world, BlockVector3 position) {
        changeWorld(world);
        pos1 = position;
    }

    /**
     * Sets the second corner; a corner kept from another world is dropped.
     */
    public void selectSecondary(World world, BlockVector3 position) {
        changeWorld(world);
        pos2 = position;
    }

    private void changeWorld(World world) {
        if (!world.equals(selectionWorld)) {
            selectionWorld = world;
            pos1 = null;
            pos2 = null;
        }
    }
}
