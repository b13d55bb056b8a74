// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

/**
 * Called when the redstone current of a block changes.
 */
public class BlockRedstoneEvent extends BlockEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final int oldCurrent;
    /**
     * Bukkit has getters and setNewCurrent; not here.
     */
    private final int newCurrent;

    public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
        super(block);
        this.oldCurrent = oldCurrent;
        this.newCurrent = newCurrent;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
