package eu.jaltano.multilevelrace.listener;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.manager.ExitTeleporterRef;
import eu.jaltano.multilevelrace.manager.RaceManager;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayRegistry;
import eu.jaltano.multilevelrace.visualization.ExitTeleporterDisplayService;

import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Re-creates exit-teleporter displays when the chunk containing them is
 * loaded and the display registry holds no entity UUID for them.
 */
public final class ExitTeleporterChunkLoadRespawnListener implements Listener {

    /**
     * Constructor — registers the listener with the Bukkit plugin manager.
     */
    public ExitTeleporterChunkLoadRespawnListener() {
        // The listener is live as soon as it is constructed, so instantiate it once; a second
        // instance would register a second handler and spawn each missing display twice.
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Reacts to a chunk load. Spawns the display of every exit teleporter
     * located in the loaded chunk that has no UUID in the display registry.
     *
     * @param event the chunk load event
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        UUID worldUuid = chunk.getWorld().getUID();
        int chunkX = chunk.getX();
        int chunkZ = chunk.getZ();
        ExitTeleporterDisplayService service = ExitTeleporterDisplayService.getInstance();
        ExitTeleporterDisplayRegistry registry = ExitTeleporterDisplayRegistry.getInstance();
        for (Build build : RaceManager.getInstance().findAll()) {
            // Builds not yet persisted have no id and therefore no teleporters indexed, and
            // unboxing a null id would throw.
            if (build.getId() == null) {
                continue;
            }
            for (ExitTeleporterRef ref : RaceManager.getInstance().getExitTeleporters(build.getId())) {
                if (!worldUuid.equals(ref.world())) {
                    continue;
                }
                // An arithmetic shift by 4 divides by 16 and rounds toward negative infinity,
                // which matches chunk coordinates for negative blocks too: block x = -1 gives
                // chunk -1, where division by 16 would give 0.
                if ((ref.x() >> 4) != chunkX || (ref.z() >> 4) != chunkZ) {
                    continue;
                }
                // A UUID in the registry means a display is already tracked for this teleporter,
                // so spawning again would duplicate it; only untracked ones are re-created.
                if (registry.findUuid(ref.buildId(), ref.levelOrderIndex(), ref.copyIndex()) != null) {
                    continue;
                }
                service.spawn(ref);
            }
        }
    }
}
