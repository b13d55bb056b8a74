package eu.jaltano.component.emancipationgrid.renderer;

import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.emancipationgrid.EmancipationGrid;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.World;

/**
 * Stateless helpers for the BlockDisplays owned by Emancipation Grids.
 */
public final class EmancipationGridDisplayRegistry {

    private EmancipationGridDisplayRegistry() {
    }

    /**
     * Collects all display UUIDs currently tracked by existing Emancipation Grid entities in the
     * loaded areas of the given world.
     *
     * @param world the world to scan
     * @return a mutable set of tracked display UUIDs (never null)
     */
    public static Set<UUID> collectTrackedEntityUUIDs(World world) {
        Set<UUID> uuids = new HashSet<>();
        // Only loaded areas are scanned, so displays of grids in unloaded areas are not in the
        // result.
        Set<Area> areas = AreaManager.getInstance().findAllLoadedAreasByWorld(world.getUID());
        for (Area area : areas) {
            for (IComponent component : area.getComponents()) {
                // Components that are not Emancipation Grids are skipped.
                if (component instanceof EmancipationGrid grid) {
                    // A HashSet is used, so a UUID reported by more than one grid is kept once.
                    uuids.addAll(grid.getDisplayUuids());
                }
            }
        }
        // An empty set is returned when the world has no loaded areas or no grids.
        return uuids;
    }

}
