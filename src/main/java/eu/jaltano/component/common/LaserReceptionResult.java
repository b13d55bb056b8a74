package eu.jaltano.component.common;

import eu.jaltano.laser.LaserParticle;

import org.bukkit.Location;

/**
 * What a component (or a cube) does with a laser particle that reaches it: whether it stops the
 * particle, where the beam ends on it, and which particles it sends out in return.
 */
public class LaserReceptionResult {

    /**
     * Shared empty array for results that send nothing out; an empty array has no elements to
     * change, so every result can hold the same one.
     */
    private static final LaserParticle[] NO_PARTICLES = new LaserParticle[0];

    private final boolean laserReceived;
    private final boolean blockCrossed;
    private final Location collisionPoint;
    private final LaserParticle[] emittedParticles;

    /**
     * @param laserReceived true if the component stops the particle where it stands; false if the
     *                      particle goes on and the block it is in is handled like any other block.
     */
    public LaserReceptionResult(boolean laserReceived) {
        // No collision point means the beam ends where the particle stands.
        this(laserReceived, false, null, NO_PARTICLES);
    }

    /**
     * @param laserReceived true if the component stops the particle.
     * @param blockCrossed  true if a particle that is not stopped crosses the component's block
     *                      whatever its material (the component does not block lasers).
     */
    public LaserReceptionResult(boolean laserReceived, boolean blockCrossed) {
        this(laserReceived, blockCrossed, null, NO_PARTICLES);
    }

    /**
     * @param laserReceived    true if the component stops the particle.
     * @param collisionPoint   the point where the beam ends on the component, or null.
     * @param emittedParticles the particles the component sends out in return (reflected,
     *                         split...), maybe empty.
     */
    public LaserReceptionResult(boolean laserReceived, Location collisionPoint, LaserParticle[] emittedParticles) {
        this(laserReceived, false, collisionPoint, emittedParticles);
    }

    private LaserReceptionResult(boolean laserReceived, boolean blockCrossed, Location collisionPoint,
                                 LaserParticle[] emittedParticles) {
        this.laserReceived = laserReceived;
        this.blockCrossed = blockCrossed;
        // Location is mutable, so it is copied here and again in the getter; later changes to the
        // caller's Location never move the stored point.
        this.collisionPoint = collisionPoint == null ? null : collisionPoint.clone();
        // A null array becomes the shared empty one, which is why the getter never returns null.
        this.emittedParticles = emittedParticles == null ? NO_PARTICLES : emittedParticles;
    }

    /**
     * @return true if the component stops the particle.
     */
    public boolean isLaserReceived() {
        return laserReceived;
    }

    /**
     * @return true if a particle that is not stopped crosses the component's block whatever its
     * material.
     */
    public boolean isBlockCrossed() {
        return blockCrossed;
    }

    /**
     * @return the point where the beam ends on the component (a copy), or null if it ends where
     * the particle stands.
     */
    public Location getCollisionPoint() {
        return collisionPoint == null ? null : collisionPoint.clone();
    }

    /**
     * @return the particles the component sends out in return, never null.
     */
    public LaserParticle[] getEmittedParticles() {
        // The array itself is returned, not a copy, so callers should not write into it.
        return emittedParticles;
    }
}
