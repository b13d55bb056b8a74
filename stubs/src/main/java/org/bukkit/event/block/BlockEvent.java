// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * An event about a block.
 */
public abstract class BlockEvent extends Event {

    protected Block block;

    /**
     * @param theBlock the block concerned
     */
    public BlockEvent(Block theBlock) {
        this.block = theBlock;
    }

    /**
     * @return the block concerned
     */
    public final Block getBlock() {
        return block;
    }
}
