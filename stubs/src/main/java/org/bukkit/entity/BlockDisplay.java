// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

/**
 * A display entity showing a block, implemented by the host.
 */
public interface BlockDisplay extends Display {

    void setBlock(BlockData block);
}
