package eu.jaltano.laser.entitydisplay;

import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaManager;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Listens for chunk load events and respawns laser segment display entities
 * in the loaded chunk for every activated area of the same world.
 *
 * <p>This ensures display entities are restored when chunks reload.
 *
 * <p>This listener only respawns entities for the specific chunk being loaded.
 *
 * @see eu.jaltano.laser.entitydisplay.SegmentLifecycleService
 * @see org.bukkit.event.world.ChunkLoadEvent
 */
public class LaserSegmentChunkListener implements Listener {

    /**
     * The mode is captured once at construction, which matches the service's own read-once
     * behaviour.
     */
    private final boolean displayEntityEnabled;

    public LaserSegmentChunkListener() {
        LaserDisplayService laserDisplayService = LaserDisplayService.getInstance();
        this.displayEntityEnabled = laserDisplayService.isDisplayEntityEnabled();
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        if (!displayEntityEnabled) {
            return; // Skip if display mode doesn't require entities
        }

        // Freshly generated chunks cannot hold previously rendered segments, so they are skipped.
        if (event.isNewChunk()) {
            return; // New chunk - no lasers to restore
        }

        Chunk chunk = event.getChunk();
        int chunkX = chunk.getX();
        int chunkZ = chunk.getZ();

        // Delegate to SegmentLifecycleService to respawn segments for this chunk
        SegmentLifecycleService service = SegmentLifecycleService.getInstance();

        // Areas that are inactive or in other worlds are skipped; each matching area is asked to
        // respawn only the loaded chunk.
        for (Area area : AreaManager.getInstance().findAllLoadedAreas()) {
            if (!area.isActivated()) continue;
            // Ensure this area's world is the same as the event's world
            if (area.getAreaWorld() != null && area.getAreaWorld().equals(chunk.getWorld())) {
                service.respawnSegmentsInChunk(area, chunkX, chunkZ);
            }
        }
    }
}
