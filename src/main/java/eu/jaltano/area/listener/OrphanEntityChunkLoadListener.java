package eu.jaltano.area.listener;

import eu.jaltano.area.manager.AreaComponentManager;
import eu.jaltano.laser.entitydisplay.DisplayEntityConstants;
import eu.jaltano.laser.entitydisplay.TrackedDisplayEntityRegistry;

import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Cleans up orphan entities (ArmorStands, TextDisplays, Display entities) found
 * in previously generated chunks when they are loaded.
 */
public class OrphanEntityChunkLoadListener implements Listener {

    /**
     * Removes orphan entities from a loaded chunk that is not newly generated.
     * <ul>
     *   <li>ArmorStands and TextDisplays created by the plugin are removed when
     *       no component is registered for their UUID.</li>
     *   <li>Other Display entities whose UUID is not tracked by
     *       {@link TrackedDisplayEntityRegistry#collectForWorld} are removed when
     *       they carry one of the temporary display tags.</li>
     * </ul>
     *
     * @param event the chunk-load event (newly generated chunks are ignored)
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent event) {

        // Newly generated chunks cannot hold leftover plugin entities, so only chunks loaded from
        // disk are scanned.
        if (!event.isNewChunk()) {
            Chunk chunk = event.getChunk();
            // Collected once per chunk load instead of once per entity.
            Set<UUID> trackedDisplayEntityUuids = TrackedDisplayEntityRegistry.collectForWorld(event.getWorld());

            AreaComponentManager componentManager = AreaComponentManager.getInstance();
            for (Entity chunkEntity : chunk.getEntities()) {

                // ArmorStands are recognised by custom name, TextDisplays by scoreboard tag;
                // either is removed once no component claims its UUID.
                if (chunkEntity instanceof ArmorStand
                        && "jaltano-as".equals(chunkEntity.getCustomName())) {
                    if (componentManager.findComponentByEntityUUID(chunkEntity.getUniqueId()) == null) {
                        chunkEntity.remove();
                    }
                } else if (chunkEntity instanceof TextDisplay
                        && chunkEntity.getScoreboardTags().contains("jaltano-td")) {
                    if (componentManager.findComponentByEntityUUID(chunkEntity.getUniqueId()) == null) {
                        chunkEntity.remove();
                    }
                } else if (chunkEntity instanceof Display) {
                    if (trackedDisplayEntityUuids.contains(chunkEntity.getUniqueId())) {
                        // Still tracked, keep it.
                        continue;
                    }
                    // Untagged displays are kept, because only entities carrying a temporary
                    // display tag are treated as the plugin's own.
                    for (String tag : chunkEntity.getScoreboardTags()) {
                        if (DisplayEntityConstants.TEMPORARY_DISPLAY_TAGS.contains(tag)) {
                            chunkEntity.remove();
                            break;
                        }
                    }
                }
            }

        }
    }

}
