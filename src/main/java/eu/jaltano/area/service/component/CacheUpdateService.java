package eu.jaltano.area.service.component;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import eu.jaltano.area.Area;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.gravitationalsphere.GravitationalSphere;
import eu.jaltano.laser.ReflectionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

/**
 * Both caches are keyed by area id and filled lazily: a cleared or missing area entry is rebuilt
 * on its next read, so clearing is always enough to invalidate.
 */
public class CacheUpdateService {

    private static CacheUpdateService INSTANCE;
    private final Map<Integer, List<GravitationalSphere>> spheresPerArea = new HashMap<>();

    // Maximum number of entries kept in each area's blocks reflection cache.
    private static final long BLOCKS_REFLECTION_CACHE_MAX_SIZE_PER_AREA = 2048;
    private final Map<Integer, Cache<ReflectionData, ReflectionData>> blocksReflectionCache = new HashMap<>();

    private CacheUpdateService() {
        //do not instantiate directly
    }

    public static CacheUpdateService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CacheUpdateService();
        }
        return INSTANCE;
    }

    /**
     * Reset all cache of an area
     * @param area the area
     */
    public void reset(Area area) {
        clearAttractionRepulsionCache(area);
        clearBlockReflectionCache(area);
    }

    /**
     * Clear the attraction repulsion cache (cached gravitational spheres) of an area
     * @param area the area
     */
    public void clearAttractionRepulsionCache(Area area) {
        spheresPerArea.remove(area.getAreaId());
    }

    /**
     * Clear all attraction repulsion cache (cached gravitational spheres of every area)
     */
    public void clearAllAttractionRepulsionCache() {
        spheresPerArea.clear();
    }

    private Cache<ReflectionData, ReflectionData> getReflectionCacheForArea(int areaId) {
        // Each area gets its own Caffeine cache bounded at 2048 entries, so eviction in a busy
        // area never removes entries of another area.
        return blocksReflectionCache.computeIfAbsent(areaId,
                k -> Caffeine.newBuilder()
                        .maximumSize(BLOCKS_REFLECTION_CACHE_MAX_SIZE_PER_AREA)
                        .build());
    }

    /**
     * Get the blocks reflection cache of an area.
     * The returned map is a view backed by the area's cache.
     * @param area the area
     * @return the blocks reflection cache as a (live) map
     */
    public Map<ReflectionData, ReflectionData> getBlocksReflectionCache(Area area) {
        // Writes through this map land in the cache. After clearBlockReflectionCache the old cache
        // is dropped, so a previously returned map no longer feeds later lookups.
        return getReflectionCacheForArea(area.getAreaId()).asMap();
    }

    /**
     * Put a block to reflection data association in the cache of an area.
     * @param area the area
     * @param reflectionDataKey the reflection data key
     * @param reflectionDataValue the reflection data value
     */
    public void putBlocksReflectionCache(Area area, ReflectionData reflectionDataKey, ReflectionData reflectionDataValue) {
        getReflectionCacheForArea(area.getAreaId()).put(reflectionDataKey, reflectionDataValue);
    }

    /**
     * Clear the blocks reflection cache of an area.
     * @param area the area
     */
    public void clearBlockReflectionCache(Area area) {
        blocksReflectionCache.remove(area.getAreaId());
    }

    /**
     * Clear the blocks reflection cache of all areas.
     */
    public void clearAllBlockReflectionCache() {
        blocksReflectionCache.clear();
    }

    private List<GravitationalSphere> getSpheresInArea(Area area) {
        // The sphere list is built once per area and kept until clearAttractionRepulsionCache or
        // reset, so spheres added to the area later are not seen before then.
        return spheresPerArea.computeIfAbsent(area.getAreaId(), k -> {
            List<GravitationalSphere> list = null;
            for (IComponent component : area.getComponents()) {
                if (component instanceof GravitationalSphere gs) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.add(gs);
                }
            }
            // The empty list is returned rather than null because computeIfAbsent stores nothing
            // for a null result, and the area would then be rescanned on every call.
            return list == null ? Collections.emptyList() : list;
        });
    }

    /**
     * Collects the gravitational spheres of {@code area} whose attraction/repulsion sphere contains {@code location}.
     * The list of spheres of the area is cached; the distance filter is applied on each call.
     *
     * @param area the area to read the cached sphere list from
     * @param location the location to test
     * @param dest the destination list, will be cleared then filled with the matching spheres
     */
    public void fillAffectingGravitationalSpheres(Area area, Location location, List<GravitationalSphere> dest) {
        // dest is cleared before the early return, so a reused list never keeps matches from a
        // previous location.
        dest.clear();
        List<GravitationalSphere> spheres = getSpheresInArea(area);
        if (spheres.isEmpty()) {
            return;
        }
        for (GravitationalSphere gs : spheres) {
            // The test is inclusive: with a gravity strength of 5, a location exactly 5.0 blocks
            // from the head center is affected.
            if (gs.getASHeadCenterLocation().distance(location) <= gs.getCurrentGravityStrength()) {
                dest.add(gs);
            }
        }
    }

}
