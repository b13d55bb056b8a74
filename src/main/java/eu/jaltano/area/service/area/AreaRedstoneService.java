/*
 * Tracks which block locations each area keeps powered and pushes that state onto redstone wire
 * blocks. setPowered records, per area and per component location, the set of nearby locations it
 * powers, then rewrites every wire in that set. A wire gets 15 when any area still powers it and 0
 * otherwise. For each rewritten wire, a BlockRedstoneEvent is queued for the next tick. All state
 * lives in the single shared instance and is kept in memory only.
 */
package eu.jaltano.area.service.area;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.util.RedstoneUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.RedstoneWire;
import org.bukkit.event.block.BlockRedstoneEvent;

public class AreaRedstoneService {


    /**
     * Created lazily on the first getInstance call, with no locking around the null check.
     */
    private static AreaRedstoneService INSTANCE;
    /**
     * Holds the power state for every area; both updateRedstone overloads read it.
     */
    private final PowerLocations powerLocations = new PowerLocations();

    private AreaRedstoneService() {
    }

    public static AreaRedstoneService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaRedstoneService();
        }
        return INSTANCE;
    }

    /**
     * Records the change first and then refreshes only the block set around this location, so
     * wires outside that set are not touched.
     */
    public void setPowered(Location location, boolean powered, int areaId) {
        // The set covers every block within Manhattan distance 2: the location itself, its 6 face
        // neighbours and 18 blocks two steps away, 25 in all.
        Set<Location> neighborLocations = getNeighbors(location);

        powerLocations.update(areaId, location, powered, neighborLocations);

        // Runs after update so that a location just removed from this area is cleared only when no
        // other area still powers it.
        updateRedstone(neighborLocations);
    }

    private void updateRedstone(Set<Location> locations) {
        Set<Location> allPoweredLocations = powerLocations.getAllPoweredLocations();
        locations.forEach(location -> {
            // Uses the union over all areas, so a wire shared by two areas stays at 15 until both
            // have switched off.
            boolean powered = allPoweredLocations.contains(location);
            Block block = location.getBlock();
            // Blocks that are not redstone wire are skipped and get no event.
            if (block.getType() == Material.REDSTONE_WIRE) {
                RedstoneWire data = (RedstoneWire) block.getBlockData();
                int oldCurrent = data.getPower();

                int newCurrent;
                if (powered) {
                    RedstoneUtils.powerBlock(block, (byte) 15);
                    newCurrent = 15;
                } else {
                    RedstoneUtils.powerBlock(block, (byte) 0);
                    newCurrent = 0;
                }

                // The event carries the wire's power from before the change, e.g. 0 to 15, and is
                // fired one tick later through callLater.
                callLater(new BlockRedstoneEvent(block, oldCurrent, newCurrent));
            }
        });
    }

    private static final Set<BlockFace> FACES_TO_POWER = new HashSet<>(Arrays.asList(BlockFace.DOWN, BlockFace.UP, BlockFace.EAST, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.WEST));


    /**
     * Builds the Manhattan-distance-2 set by taking each face neighbour and then that neighbour's
     * own six faces; duplicates, including the centre reached back from each side, collapse in the
     * HashSet.
     */
    private Set<Location> getNeighbors(Location location) {
        Set<Location> locationsToPower = new HashSet<>();
        locationsToPower.add(location);
        FACES_TO_POWER.forEach(faceToPower -> {
            Location faceLocation = location.getBlock().getRelative(faceToPower).getLocation();
            locationsToPower.add(faceLocation);
            locationsToPower.addAll(
                FACES_TO_POWER.stream()
                    .map(face -> faceLocation.getBlock().getRelative(face).getLocation())
                    .collect(Collectors.toSet())
            );
        });
        return locationsToPower;
    }

    private void callLater(BlockRedstoneEvent event) {

        // Nothing is scheduled once the plugin reports that it is disabling, so events raised
        // during shutdown are dropped.
        if (JaltaNoPlugin.getInstance().isDisabling()) {
            return;
        }
        Bukkit.getScheduler().runTaskLater(
                JaltaNoPlugin.getInstance(),
                () -> { Bukkit.getServer().getPluginManager().callEvent(event); }, 1);
    }

    /**
     * Gives an empty set for an area that has no powered component.
     */
    public Set<Location> getPoweredLocations(Integer areaId) {
        return powerLocations.getAllPoweredLocationsForArea(areaId);
    }

    /**
     * Sets to 15 every wire this area powers, since each such location is by definition in the
     * all-areas union.
     */
    public void updateRedstone(Integer areaId) {
        this.updateRedstone(getPoweredLocations(areaId));
    }

    @NoArgsConstructor
    private static class PowerLocations {

        /**
         * Area id maps to that area's components; an area with no powered component has no entry.
         */
        private final Map<Integer, AreaPowerLocations> areaPowerLocationsPerAreaId = new HashMap<>();

        /**
         * Switching a component off removes its entry and then drops the area once it has none
         * left. Switching it on stores the given neighbour set, replacing any earlier set for the
         * same location.
         */
        public void update(int areaId, Location location, boolean powered, Set<Location> neighborLocations) {
            if (!powered) {
                if (areaPowerLocationsPerAreaId.containsKey(areaId)) {
                    AreaPowerLocations areaPowerLocations = areaPowerLocationsPerAreaId.get(areaId);
                    areaPowerLocations.getPoweredLocationsPerComponentLocation().remove(location);

                    if (areaPowerLocations.getPoweredLocationsPerComponentLocation().isEmpty()) {
                        areaPowerLocationsPerAreaId.remove(areaId);
                    }
                }
            } else {
                AreaPowerLocations areaPowerLocations = areaPowerLocationsPerAreaId.get(areaId);

                if (areaPowerLocations == null) {
                    areaPowerLocations = new AreaPowerLocations();
                    areaPowerLocationsPerAreaId.put(areaId, areaPowerLocations);
                }

                areaPowerLocations.getPoweredLocationsPerComponentLocation().put(location, neighborLocations);
            }
        }

        /**
         * Flattens every neighbour set of every area into one set, so overlapping sets count once.
         */
        public Set<Location> getAllPoweredLocations() {
            return areaPowerLocationsPerAreaId.values().stream()
                .flatMap(areaPowerLocations -> areaPowerLocations.getPoweredLocationsPerComponentLocation().values().stream())
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
        }

        public Set<Location> getAllPoweredLocationsForArea(int areaId) {
            if (!areaPowerLocationsPerAreaId.containsKey(areaId)) {
                return Collections.emptySet();
            }

            return areaPowerLocationsPerAreaId.get(areaId).getPoweredLocationsPerComponentLocation().values().stream()
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
        }
    }

    @NoArgsConstructor
    @Getter
    private static class AreaPowerLocations {

        /**
         * Keyed by the component's location; the value is the set of locations that component
         * powers.
         */
        private final Map<Location, Set<Location>> poweredLocationsPerComponentLocation = new HashMap<>();

    }
}
