// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A player breaks a block.
 */
public class BlockBreakEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private boolean cancelled;

    public BlockBreakEvent(Player player) {
        this.player = player;
    }

    /**
     * @return the player breaking the block
     */
    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private org.bukkit.block.Block block;

    /**
     * @param block  the block concerned
     * @param player the player acting
     */
    public BlockBreakEvent(org.bukkit.block.Block block, Player player) {
        this(player);
        this.block = block;
    }

    /**
     * @return the block concerned
     */
    public org.bukkit.block.Block getBlock() {
        return block;
    }
}
