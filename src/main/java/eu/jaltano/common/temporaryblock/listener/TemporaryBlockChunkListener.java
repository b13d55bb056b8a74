package eu.jaltano.common.temporaryblock.listener;

import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Restores the temporary blocks of a chunk as it is loaded.
 */
public class TemporaryBlockChunkListener implements Listener {

    /**
     * Restores the chunk's stored temporary blocks to their original block state.
     */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        // Runs for every chunk load, including newly generated chunks, so the service must
        // tolerate chunks that have no stored rows.
        TemporaryBlockService.getInstance().restoreChunkBlocks(event.getChunk());
    }
}
