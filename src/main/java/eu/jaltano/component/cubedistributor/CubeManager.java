/*
 * Central in-memory index of live cubes, kept as one shared instance. Each map gives a different
 * lookup path: by area, by owning distributor, by cube id, by display entity UUID and by holder
 * UUID. registerCube and unregisterCube keep the first four in step. The holder map is written
 * only through setHolder and cleared on removal from the cube's own holder value. clearArea drops
 * every index entry for an area and also despawns the display entities.
 */
package eu.jaltano.component.cubedistributor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Global registry of live cubes, keyed by cube id, distributor id, area id,
 * item display UUID and holder UUID.
 */
public final class CubeManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CubeManager INSTANCE;

    public static CubeManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CubeManager();
        }
        return INSTANCE;
    }

    /**
     * Issues ids -1, -2, -3 and so on. Each call returns the current value and then decrements it.
     */
    private final AtomicInteger nextCubeId = new AtomicInteger(-1);
    private final Map<Integer, List<Cube>> cubesByAreaId = new HashMap<>();
    /**
     * Holds one cube per distributor. Registering a second cube for the same distributor replaces
     * the mapping, while the area list keeps both cubes.
     */
    private final Map<Integer, Cube> cubesByDistributorId = new HashMap<>();
    private final Map<Integer, Cube> cubesById = new HashMap<>();
    /**
     * Only cubes with a non-null display entity are indexed here.
     */
    private final Map<UUID, Cube> cubesByItemDisplayUuid = new HashMap<>();
    private final Map<UUID, Cube> cubesByHolderUuid = new HashMap<>();

    private CubeManager() {
    }

    public int nextCubeId() {
        return nextCubeId.getAndDecrement();
    }

    /**
     * Does not touch the holder index. Callers set that through setHolder.
     */
    public void registerCube(Cube cube) {
        final int areaId = cube.getDistributor().getArea().getAreaId();
        cubesByAreaId.computeIfAbsent(areaId, k -> new ArrayList<>()).add(cube);
        cubesByDistributorId.put(cube.getDistributor().getComponentId(), cube);
        cubesById.put(cube.getCubeId(), cube);
        if (cube.getItemDisplay() != null) {
            cubesByItemDisplayUuid.put(cube.getItemDisplay().getUniqueId(), cube);
        }
    }

    public void unregisterCube(Cube cube) {
        final int areaId = cube.getDistributor().getArea().getAreaId();
        final List<Cube> list = cubesByAreaId.get(areaId);
        if (list != null) {
            list.remove(cube);
            // Empty lists are dropped so that an area with no cubes has no key.
            if (list.isEmpty()) {
                cubesByAreaId.remove(areaId);
            }
        }
        cubesByDistributorId.remove(cube.getDistributor().getComponentId());
        cubesById.remove(cube.getCubeId());
        if (cube.getItemDisplay() != null) {
            cubesByItemDisplayUuid.remove(cube.getItemDisplay().getUniqueId());
        }
        cube.getHolder().ifPresent(cubesByHolderUuid::remove);
    }

    public Optional<Cube> getCubeFromDistributor(CubeDistributor distributor) {
        return Optional.ofNullable(cubesByDistributorId.get(distributor.getComponentId()));
    }

    /**
     * Returns a copy, so callers can unregister cubes while iterating the result.
     */
    public Collection<Cube> getAllCubes() {
        return List.copyOf(cubesById.values());
    }

    public Collection<Cube> getCubesInArea(int areaId) {
        final List<Cube> list = cubesByAreaId.get(areaId);
        if (list == null) {
            return List.of();
        }
        return List.copyOf(list);
    }

    public Optional<Cube> findCubeByItemDisplay(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(cubesByItemDisplayUuid.get(entity.getUniqueId()));
    }

    /**
     * Considers landed cubes only, across all areas, and returns the first match in map iteration
     * order.
     */
    public Optional<Cube> findCubeByBarrierLocation(Location blockLocation) {
        for (List<Cube> list : cubesByAreaId.values()) {
            for (Cube cube : list) {
                if (!cube.isLanded()) {
                    continue;
                }
                if (locationMatchesBlock(cube.getLocation(), blockLocation)) {
                    return Optional.of(cube);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Unlike the barrier lookup, this counts cubes whether or not they have landed, and it
     * searches only the given area.
     */
    public boolean isLocationOccupiedByCube(int areaId, Location blockLocation) {
        final List<Cube> list = cubesByAreaId.get(areaId);
        if (list == null) {
            return false;
        }
        for (Cube cube : list) {
            if (locationMatchesBlock(cube.getLocation(), blockLocation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on integer block coordinates and the same world. A cube whose location has a null
     * world never matches.
     */
    private static boolean locationMatchesBlock(Location cubeLocation, Location blockLocation) {
        return cubeLocation.getBlockX() == blockLocation.getBlockX()
                && cubeLocation.getBlockY() == blockLocation.getBlockY()
                && cubeLocation.getBlockZ() == blockLocation.getBlockZ()
                && cubeLocation.getWorld() != null
                && cubeLocation.getWorld().equals(blockLocation.getWorld());
    }

    public Optional<Cube> getCubeHeldBy(UUID playerUuid) {
        return Optional.ofNullable(cubesByHolderUuid.get(playerUuid));
    }

    public boolean isHolding(UUID playerUuid) {
        return cubesByHolderUuid.containsKey(playerUuid);
    }

    public void setHolder(Cube cube, UUID holderUuid) {
        // Removes any entry pointing to this exact cube object, so a cube has at most one holder
        // key. A null holder just clears it. Putting a UUID that already holds another cube
        // replaces that mapping.
        cubesByHolderUuid.entrySet().removeIf(e -> e.getValue() == cube);
        if (holderUuid != null) {
            cubesByHolderUuid.put(holderUuid, cube);
        }
    }

    /**
     * Removes the area list in one step, then clears each cube's other index entries and removes
     * any display entity that is still alive.
     */
    public void clearArea(int areaId) {
        final List<Cube> list = cubesByAreaId.remove(areaId);
        if (list == null) {
            return;
        }
        for (Cube cube : list) {
            cubesByDistributorId.remove(cube.getDistributor().getComponentId());
            cubesById.remove(cube.getCubeId());
            if (cube.getItemDisplay() != null) {
                cubesByItemDisplayUuid.remove(cube.getItemDisplay().getUniqueId());
            }
            cube.getHolder().ifPresent(cubesByHolderUuid::remove);
            if (cube.getItemDisplay() != null && !cube.getItemDisplay().isDead()) {
                cube.getItemDisplay().remove();
            }
        }
    }
}
