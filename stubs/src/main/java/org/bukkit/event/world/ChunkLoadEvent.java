// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a chunk is loaded.
 */
public class ChunkLoadEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Chunk chunk;
    private final boolean newChunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        this.chunk = chunk;
        this.newChunk = newChunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    /**
     * @return whether the chunk was just generated
     */
    public boolean isNewChunk() {
        return newChunk;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    /**
     * Unlike Bukkit's, this event is no WorldEvent.
     */
    public org.bukkit.World getWorld() {
        return chunk.getWorld();
    }
}
