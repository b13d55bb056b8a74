// Stand-in for MapEngine (de.pianoman911.mapengine), which no registry here serves.
package de.pianoman911.mapengine.api.clientside;

import org.bukkit.block.BlockFace;
import org.bukkit.util.BlockVector;

/**
 * Creates map displays.
 */
public interface IDisplayProvider {

    /**
     * @param cornerA one corner block of the wall
     * @param cornerB the opposite corner block
     * @param facing  the side the maps face
     * @return a display covering the blocks between the corners
     */
    IMapDisplay createBasic(BlockVector cornerA, BlockVector cornerB, BlockFace facing);
}
