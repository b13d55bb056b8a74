package eu.jaltano.component.common.listener;

import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.component.IComponent;

import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * The Component Chunk Load Listener. On chunk load, shows or updates the components of activated areas that lie in
 * the loaded chunk.
 */
public class ComponentChunkLoadListener implements Listener {

    /**
     * On chunk load, shows or updates the components of activated areas that lie in the loaded chunk.
     *
     * @param event which has been triggered.
     */
    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        List<Area> activatedAreas = AreaManager.getInstance().findActivatedAreasByChunk(chunk);
        // Chunks that touch no activated area are skipped without scanning any components.
        if (activatedAreas.isEmpty()) {
            return;
        }
        // Chunk coordinates shifted left by 4 give block coordinates. The arithmetic shift keeps
        // negatives right: chunk x = -2 gives blocks -32 to -17.
        final int chunkMinX = chunk.getX() << 4;
        final int chunkMinZ = chunk.getZ() << 4;
        final int chunkMaxX = chunkMinX + 15;
        final int chunkMaxZ = chunkMinZ + 15;

        for (Area area : activatedAreas) {
            for (IComponent component : area.getComponents()) {
                int componentX = component.getComponentLocation().getBlockX();
                int componentZ = component.getComponentLocation().getBlockZ();
                // Only X and Z are compared, because a chunk spans the whole world height. The
                // bounds are inclusive on both ends.
                if (componentX >= chunkMinX && componentX <= chunkMaxX
                        && componentZ >= chunkMinZ && componentZ <= chunkMaxZ) {
                    component.showOrUpdateComponent();
                }
            }
        }
    }
}
