package eu.jaltano.area.service.component;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.area.Area;
import eu.jaltano.common.util.BlockUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Light;

/**
 * Manages light block updates in areas.
 * Updates are only performed when the lasersEmitsLight configuration is enabled.
 * Uses caching to avoid unnecessary block updates.
 */
public class LightingUpdateService {
    
    /**
     * Created lazily in getInstance without synchronization, so it is expected to be used from a
     * single thread.
     */
    private static LightingUpdateService INSTANCE;

    /**
     * Read once when this class is initialized, so later changes to the setting are not seen here;
     * the plugin instance must already exist at that point.
     */
    public static final boolean IS_LASER_EMITS_LIGHT = JaltaNoPlugin.getInstance().isLaserEmitsLight();
    
    /**
     * Update frequency for light blocks. Lights are updated every N calls to update.
     */
    private static final int LIGHT_UPDATE_FREQUENCY = 4;
    
    /**
     * Counter for light update throttling per area.
     */
    private final Map<Integer, Integer> zoneLightUpdateLoopers = new HashMap<>();
    
    /**
     * Current light levels per location per area.
     */
    private final Map<Integer, Map<Location, Integer>> lightLevelPerLocationsPerArea = new HashMap<>();
    
    /**
     * Previous light levels - used to detect changes and avoid unnecessary updates.
     */
    private final Map<Integer, Map<Location, Integer>> previousLightLevelPerLocationsPerArea = new HashMap<>();
    
    private LightingUpdateService() {
        // Singleton
    }

    public static LightingUpdateService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LightingUpdateService();
        }
        return INSTANCE;
    }

    /**
     * Update lights for an area. Only executes when lasersEmitsLight is true.
     * 
     * @param area the area to update lights for
     */
    public void update(Area area) {
        if (!IS_LASER_EMITS_LIGHT) {
            return;
        }
        
        // Light update throttling
        int currentLooper = zoneLightUpdateLoopers.getOrDefault(area.getAreaId(), 0);
        // The counter cycles 0..3 per area, so calls 1, 2 and 3 do nothing and the 4th call
        // (counter back to 0) updates the lights.
        currentLooper = (currentLooper + 1) % LIGHT_UPDATE_FREQUENCY;
        zoneLightUpdateLoopers.put(area.getAreaId(), currentLooper);
        
        if (currentLooper == 0) {
            updateLight(area);
        }
    }
    
    /**
     * Clear and reset all lights for an area.
     * 
     * @param area the area to reset lights for
     */
    public void reset(Area area) {
        // Clearing first empties both maps, so the following updateLight places nothing; the
        // removals then drop the area's entries and restart its throttle counter.
        clearLight(area);
        updateLight(area);
        zoneLightUpdateLoopers.remove(area.getAreaId());
        lightLevelPerLocationsPerArea.remove(area.getAreaId());
        previousLightLevelPerLocationsPerArea.remove(area.getAreaId());
    }

    private Map<Location, Integer> getLightLevelMap(Area area) {
        return lightLevelPerLocationsPerArea.computeIfAbsent(area.getAreaId(), k -> new HashMap<>());
    }

    private Map<Location, Integer> getPreviousLightLevelMap(Area area) {
        return previousLightLevelPerLocationsPerArea.computeIfAbsent(area.getAreaId(), k -> new HashMap<>());
    }
    
    /**
     * Get current light level per location map for an area.
     * 
     * @param area the area
     * @return map of locations to light levels
     */
    public Map<Location, Integer> getLightLevelPerLocations(Area area) {
        // Returns null for an area that was never filled or was reset; after updateLight it is an
        // empty map until new levels are put.
        return lightLevelPerLocationsPerArea.get(area.getAreaId());
    }

    /**
     * Update light level for a specific location.
     * 
     * @param area the area
     * @param location the location to update
     * @param lightLevel the light level (0 or less means no light)
     */
    public void putLightLevelPerLocation(Area area, Location location, int lightLevel) {
        Map<Location, Integer> lightMap = getLightLevelMap(area);
        // Levels accumulate until the next updateLight consumes them; putting the same location
        // twice keeps the last level.
        lightMap.put(location, lightLevel);
    }

    /**
     * Set a light block at the specified location with the given level.
     * If level is 0 or less, removes the light instead.
     * 
     * @param location the location to set the light
     * @param lightLevel the light level
     */
    private void setLight(Location location, int lightLevel) {
        // A level of zero or below takes the removal path, so it never creates a LIGHT block with
        // level 0.
        if (lightLevel <= 0) {
            removeLight(location);
            return;
        }
        
        World world = Objects.requireNonNull(location.getWorld());
        Block block = world.getBlockAt(location);
        
        // Blocks rejected by BlockUtils.isLightOrVoid are left as they are and get no light.
        if (!BlockUtils.isLightOrVoid(block.getType())) {
            return;
        }
        
        block.setType(Material.LIGHT);
        Light lightBlockData = (Light) Material.LIGHT.createBlockData();
        lightBlockData.setLevel(lightLevel);
        block.setBlockData(lightBlockData);
        block.getState().update();
    }
    
    /**
     * Remove a light block at the specified location.
     * 
     * @param location the location to remove the light from
     */
    private void removeLight(Location location) {
        World world = Objects.requireNonNull(location.getWorld());
        Block lightBlock = world.getBlockAt(location);
        
        // Only LIGHT blocks are turned to air, so a block that replaced a light in the meantime is
        // kept.
        if (lightBlock.getType() != Material.LIGHT) {
            return;
        }
        
        lightBlock.setType(Material.AIR);
        lightBlock.getState().update();
    }
    
    /**
     * Clear all light blocks for an area.
     * 
     * @param area the area to clear lights for
     */
    public void clearLight(Area area) {
        Map<Location, Integer> lightMap = lightLevelPerLocationsPerArea.get(area.getAreaId());
        
        if (lightMap != null) {
            // Pending levels may point at locations where no light was placed yet; removeLight
            // skips those since they are not LIGHT blocks.
            lightMap.keySet().forEach(this::removeLight);
            lightMap.clear();
        }
        
        Map<Location, Integer> previousLightMap = previousLightLevelPerLocationsPerArea.get(area.getAreaId());
        if (previousLightMap != null) {
            // Lights already placed in the world are tracked here
            previousLightMap.keySet().forEach(this::removeLight);
            previousLightMap.clear();
        }
    }

    /**
     * Update light blocks based on cached light level data.
     * Only updates locations where the light level has changed.
     * Removes lights that are no longer present and sets new lights.
     * 
     * @param area the area to update lights for
     */
    public void updateLight(Area area) {
        Map<Location, Integer> lightMap = getLightLevelMap(area);
        Map<Location, Integer> previousLightMap = getPreviousLightLevelMap(area);
        
        Set<Location> lightLocations = lightMap.keySet();
        Set<Location> previousLightLocations = previousLightMap.keySet();
        
        // Remove lights that are lying around from before but are not in the new dataset
        Set<Location> removedLightLocations = new HashSet<>(previousLightLocations);
        // The set of removed locations and the set of locations to set never overlap, so steps 1
        // and 2 cannot undo each other.
        removedLightLocations.removeAll(lightLocations);
        
        // Create set of locations that are new or have a new lightLevel
        Set<Location> createdOrUpdatedLightLocations = lightMap.entrySet().stream()
                .filter(entry -> !previousLightMap.containsKey(entry.getKey()) || !previousLightMap.get(entry.getKey()).equals(entry.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        
        // Step 1: Remove old lights that are not in the new dataset
        removedLightLocations.forEach(this::removeLight);
        
        // Step 2: Update/create lights at changed locations
        createdOrUpdatedLightLocations.forEach(location -> 
            setLight(location, lightMap.get(location)));
        
        // Reset data structures for next update
        previousLightMap.clear();
        // The previous map now records every requested location, including ones setLight skipped
        // or removed for a level of 0 or below.
        previousLightMap.putAll(lightMap);
        // The next round starts empty, so every lit location must be put again before the next
        // updateLight or its light is removed.
        lightMap.clear();
    }
}
