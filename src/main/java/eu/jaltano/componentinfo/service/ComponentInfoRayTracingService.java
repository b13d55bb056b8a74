/*
 * Walks a ray from the player's eye in half-block steps for up to 60 blocks and returns the first
 * thing the player is looking at that has info. At each step it checks, in order: a target mapped
 * from the block's material, a component registered at that block, a solid block that particles
 * can't cross (which ends the search), and then any laser particle within 0.75 blocks. The area's
 * particle list and the crossable materials are fetched once per call and reused at every step.
 */
package eu.jaltano.componentinfo.service;

import eu.jaltano.area.Area;
import eu.jaltano.area.service.component.LaserParticleUpdateService;
import eu.jaltano.component.IComponent;
import eu.jaltano.componentinfo.ComponentInfoTargetData;
import eu.jaltano.componentinfo.ComponentInfoTargetMapper;
import eu.jaltano.laser.LaserParticle;
import eu.jaltano.player.CrossableMaterials;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Casts a ray from the player's eye toward their looking direction and
 * returns the first component-info target encountered (laser beam,
 * station, mirror, etc.).
 */
public class ComponentInfoRayTracingService {

    private static final int MAX_RAY_DISTANCE = 60;
    private static final double RAY_STEP = 0.5;
    private static final double LASER_THRESHOLD = 0.75;
    /**
     * Distances are compared squared to avoid a square root: 0.75² = 0.5625.
     */
    private static final double LASER_THRESHOLD_SQUARED = LASER_THRESHOLD * LASER_THRESHOLD;

    private static ComponentInfoRayTracingService INSTANCE = null;

    private ComponentInfoRayTracingService() {
    }

    public static ComponentInfoRayTracingService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ComponentInfoRayTracingService();
        }
        return INSTANCE;
    }

    /**
     * Ray-trace from the player's eye and return the first valid
     * component-info target, or empty if nothing is found.
     */
    public Optional<ComponentInfoTargetData> findTarget(Player player, Area area) {
        Location eyeLocation = player.getEyeLocation();
        // Normalised so that each step moves exactly RAY_STEP blocks.
        Vector direction = player.getLocation().getDirection().normalize();

        List<LaserParticle> particles = LaserParticleUpdateService.getInstance()
                .getParticlesForArea(area.getAreaId());

        Set<Material> crossableMaterials =
                CrossableMaterials.getInstance().getParticleCrossableMaterials();

        Location currentPoint = eyeLocation.clone();
        // 60 / 0.5 gives 120 samples, the last one 60 blocks from the eye.
        int steps = (int) (MAX_RAY_DISTANCE / RAY_STEP);

        for (int i = 0; i < steps; i++) {
            // The point moves before the first check, so the first sample is 0.5 blocks ahead and
            // the eye position itself is never tested.
            currentPoint.add(direction.clone().multiply(RAY_STEP));

            // ── 1. Block-level targets (FreeColorLaserStation, etc.) ──
            Block block = currentPoint.getBlock();
            Material blockMaterial = block.getType();

            Optional<ComponentInfoTargetData> blockTarget =
                    ComponentInfoTargetMapper.fromMaterial(blockMaterial, block.getLocation().clone(), player);

            // A block target found by material wins over a component or a particle at the same
            // step.
            if (blockTarget.isPresent()) {
                return blockTarget;
            }

            // ── 2. Solid components (mirrors, prisms, …) ──
            IComponent component = area.getComponentFromLocation(block.getLocation());
            if (component != null) {
                // Passes a copy of the sample point, so later steps that move currentPoint don't
                // change the returned target.
                return Optional.of(ComponentInfoTargetMapper.fromComponent(component, currentPoint.clone(), player));
            }

            // ── 3. Solid block that laser particles can't cross → stop. ──
            if (blockMaterial.isSolid() && !crossableMaterials.contains(blockMaterial)) {
                // Comes after the component check, so a solid component block is still reported
                // rather than ending the ray.
                break;
            }

            // ── 4. Check for active laser particles along the ray. ──
            for (LaserParticle particle : particles) {
                // Returns the first particle in list order that is within range, not the nearest
                // one.
                if (particle.getLocation().distanceSquared(currentPoint) <= LASER_THRESHOLD_SQUARED) {
                    return Optional.of(ComponentInfoTargetMapper.fromLaser(particle, player));
                }
            }
        }

        // Empty when 120 steps pass without a match or a blocking block ends the ray first.
        return Optional.empty();
    }
}
