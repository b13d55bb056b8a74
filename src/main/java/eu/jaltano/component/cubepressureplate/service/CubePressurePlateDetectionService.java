package eu.jaltano.component.cubepressureplate.service;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.area.AreaPlayerComputingService;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubepressureplate.CubePressurePlate;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Service that recomputes the activation state of every
 * {@link CubePressurePlate} in an area from cube occupancy and, when the plate
 * is configured as activable by players, player occupancy.
 */
public final class CubePressurePlateDetectionService {

    private static CubePressurePlateDetectionService INSTANCE = null;

    /**
     * Returns the instance of CubePressurePlateDetectionService (Singleton).
     *
     * @return the instance
     */
    public static CubePressurePlateDetectionService getInstance() {
        // The lazy creation is not synchronized, so the first call is expected to come from a
        // single thread.
        if (INSTANCE == null) {
            INSTANCE = new CubePressurePlateDetectionService();
        }
        return INSTANCE;
    }

    // Prevent instantiation.
    private CubePressurePlateDetectionService() {
    }

    /**
     * Update every cube pressure plate of the given area.
     *
     * @param area the area to update
     */
    public void update(Area area) {
        int areaId = area.getAreaId();
        // Lazy-load the cube and player lists only if the
        // area actually contains a Cube Pressure Plate.
        Collection<Cube> cubes = null;
        Collection<? extends Player> players = null;

        for (IComponent component : area.getComponents()) {
            if (!(component instanceof CubePressurePlate)) {
                continue;
            }
            CubePressurePlate plate = (CubePressurePlate) component;
            // Both lists are filled together, so a non-null cubes list also means players has been
            // fetched.
            if (cubes == null) {
                cubes = CubeManager.getInstance().getCubesInArea(areaId);
                players = AreaPlayerComputingService.getInstance().getActivePlayers(areaId);
            }
            // Player occupancy is checked only when the plate allows it, and short-circuiting
            // skips the player scan once a landed cube already presses the plate.
            boolean shouldBeActivated = isLandedCubeOnPlate(plate, cubes)
                    || (plate.isActivableByPlayers() && isActivePlayerOnPlate(plate, players));
            // The setter is called only on a real state change, so repeated updates cause no extra
            // work downstream.
            if (shouldBeActivated != plate.isActivated()) {
                plate.setActivated(shouldBeActivated);
            }
        }
    }

    /**
     * Returns true when a landed cube rests on the plate's block.
     *
     * @param plate the plate
     * @param cubes the cubes of the area
     * @return true if a landed cube is on the plate
     */
    private static boolean isLandedCubeOnPlate(CubePressurePlate plate, Collection<Cube> cubes) {
        Location plateLoc = plate.getComponentLocation();
        for (Cube cube : cubes) {
            // Cubes that are still falling or being carried do not press the plate; only landed
            // ones count.
            if (!cube.isLanded()) {
                continue;
            }
            if (sameBlock(cube.getLocation(), plateLoc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when an active player stands on the plate's block.
     *
     * @param plate   the plate
     * @param players the active players of the area
     * @return true if an active player is on the plate
     */
    private static boolean isActivePlayerOnPlate(CubePressurePlate plate, Collection<? extends Player> players) {
        Location plateLoc = plate.getComponentLocation();
        for (Player player : players) {
            if (sameBlock(player.getLocation(), plateLoc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the two locations refer to the same block of the same
     * world, comparing floored coordinates directly.
     *
     * @param a the first location
     * @param b the second location
     * @return true if both locations are in the same block
     */
    private static boolean sameBlock(Location a, Location b) {
        // A null location or world, or two different worlds, never counts as the same block.
        if (a == null || b == null || a.getWorld() == null || !a.getWorld().equals(b.getWorld())) {
            return false;
        }
        // Block coordinates are floored, so a player at x=4.9 and a plate at x=4.0 share block 4,
        // while x=-0.1 falls in block -1.
        return a.getBlockX() == b.getBlockX() && a.getBlockY() == b.getBlockY() && a.getBlockZ() == b.getBlockZ();
    }

}
