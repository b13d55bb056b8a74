package eu.jaltano.component.cubedistributor.service;

import eu.jaltano.area.Area;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.cubedistributor.Cube;
import eu.jaltano.component.cubedistributor.CubeManager;
import eu.jaltano.component.cubedistributor.form.CubeForms;
import eu.jaltano.laser.LaserParticle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;

/**
 * Connects the laser engine with the cube strategies.
 *
 * <ul>
 *   <li>For a particle moving between two positions, find any cube whose OBB intersects the
 *       swept segment. Delegate to the {@code receiveLaser} of the matching cube's form.</li>
 *   <li>Ask every cube's form for {@code produceLaser} so producer cubes inject
 *       laser particles into the area.</li>
 * </ul>
 */
public final class CubeLaserInteractionService {

    private static CubeLaserInteractionService INSTANCE;

    public static CubeLaserInteractionService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CubeLaserInteractionService();
        }
        return INSTANCE;
    }

    private CubeLaserInteractionService() {
    }

    /**
     * Process a particle step in the given area.
     * Returns the reception result if the particle hits a cube, {@code null} otherwise.
     */
    public LaserReceptionResult handleParticleStep(LaserParticle particle, Area area) {
        Location prev = particle.getPreviousLocation();
        Location current = particle.getLocation();
        // Without both positions there is no travelled segment to test; null tells the caller that
        // no cube was hit.
        if (prev == null || current == null) {
            return null;
        }
        // Test the segment travelled during this step against every cube in the area
        CubeIntersectionService.CubeHit hit = CubeIntersectionService.getInstance()
                .firstCubeAlongSegment(area.getAreaId(), prev.toVector(), current.toVector())
                .orElse(null);
        if (hit == null) {
            return null;
        }
        // Only the nearest cube along this step is reported; cubes behind it are not reached.
        Cube cube = hit.cube;
        // hitPoint carries only coordinates, so the world is taken from the particle's current
        // location.
        Location collisionPoint = new Location(
                current.getWorld(),
                hit.hit.hitPoint.getX(),
                hit.hit.hitPoint.getY(),
                hit.hit.hitPoint.getZ()
        );
        // The reaction to the laser is decided entirely by the cube's form.
        return CubeForms.of(cube.getType()).receiveLaser(cube, particle, collisionPoint);
    }

    public void tick(Area area) {
        Collection<Cube> cubes = CubeManager.getInstance().getCubesInArea(area.getAreaId());
        for (Cube cube : cubes) {
            CubeForms.of(cube.getType()).tick(cube);
        }
    }

    /**
     * Collects the laser particles produced by the cubes of the area.
     */
    public Set<LaserParticle> produceCubeLasers(Area area) {
        // Particles from all cubes are merged into one set; an area with no cubes returns an empty
        // set.
        Set<LaserParticle> produced = new HashSet<>();
        Collection<Cube> cubes = CubeManager.getInstance().getCubesInArea(area.getAreaId());
        for (Cube cube : cubes) {
            produced.addAll(CubeForms.of(cube.getType()).produceLaser(cube, area));
        }
        return produced;
    }
}
