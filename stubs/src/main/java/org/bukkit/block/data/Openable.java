// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block.data;

/**
 * Block data of a block that opens and closes (doors, gates, trapdoors).
 */
public interface Openable extends BlockData {

    void setOpen(boolean open);
}
