/*
 * Gathers the UUIDs of every display entity that cube pressure plates in one world currently hold.
 * It walks each loaded area of that world and each plate component in those areas. Null UUIDs are
 * skipped, and the Set removes duplicates.
 */
package eu.jaltano.component.cubepressureplate;

import eu.jaltano.area.Area;
import eu.jaltano.area.manager.AreaManager;
import eu.jaltano.component.IComponent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.World;

/**
 * Accessors for cube pressure plates tracked render entities.
 */
public final class CubePressurePlateDisplayRegistry {

    private CubePressurePlateDisplayRegistry() {

    }

    /**
     * Returns an empty set when no areas are loaded for the world. Only plates in loaded areas are
     * covered, so displays belonging to unloaded areas are not included.
     */
    public static Set<UUID> collectTrackedEntityUUIDs(World world) {
        Set<UUID> uuids = new HashSet<>();
        Set<Area> areas = AreaManager.getInstance().findAllLoadedAreasByWorld(world.getUID());
        for (Area area : areas) {
            for (IComponent component : area.getComponents()) {
                if (component instanceof CubePressurePlate plate) {
                    addIfPresent(uuids, plate.getBaseDisplayUuid());
                    addIfPresent(uuids, plate.getPressedDisplayUuid());
                }
            }
        }
        return uuids;
    }

    private static void addIfPresent(Set<UUID> uuids, UUID uuid) {
        if (uuid != null) {
            uuids.add(uuid);
        }
    }
}
