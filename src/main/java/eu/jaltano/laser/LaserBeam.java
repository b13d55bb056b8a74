package eu.jaltano.laser;

import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.Direction;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.Location;

public class LaserBeam {

    private final int sourceComponentId;
    /**
     * The head of the list is the newest particle, because tryAddFirst prepends.
     */
    private final LinkedList<LaserParticle> particles;


    private Direction originalDirection;
    private LasersColor originalColor;
    private Location originalLocation;

    public LaserBeam(LaserParticle firstParticle) {
        sourceComponentId = firstParticle.getSourceComponentId();
        particles = new LinkedList<>();
        particles.add(firstParticle);

        // The back-reference lets a particle reach its beam.
        firstParticle.setBeam(this);

        // The information given by the first particle are stored to
        // be compared with the metadata of new particle:
        // - original location
        // - original direction
        // - original color
        captureOriginalsFrom(firstParticle);
    }

    /**
     * The given list is adopted, not copied, so it becomes this beam's storage.
     */
    public LaserBeam(LinkedList<LaserParticle> existingParticles) {
        if (existingParticles.isEmpty()) {
            throw new IllegalArgumentException("Cannot create a LaserBeam from an empty particle list");
        }
        this.particles = existingParticles;
        this.sourceComponentId = existingParticles.getFirst().getSourceComponentId();

        // Originals come from the head, as in the single-particle constructor.
        captureOriginalsFrom(existingParticles.getFirst());

        for (LaserParticle p : existingParticles) {
            p.setBeam(this);
        }
    }

    /**
     * Attempts to prepend the given particle to this laser beam.
     * Returns {@code true} if the particle belongs to this laser beam, {@code false} otherwise.
     * The particle belongs to this beam only if its colour, direction and location
     * match the original ones.
     */
    public boolean tryAddFirst(LaserParticle candidate) {
        // Colours are compared by identity, as enum constants.
        if (originalColor != candidate.getColor()) {
            return false;
        }
        if (!originalDirection.equals(candidate.getDirection())) {
            return false;
        }
        // Parallel laser beams from the same source component are kept apart
        // by their original location.
        if (!originalLocation.equals(candidate.getLocation())) {
            return false;
        }
        // Duplicate particles: stop processing them
        if (particles.stream().anyMatch(p -> p.isDuplicate(candidate))) {
            return true;
        }

        // The new head does not update the originals; call captureOriginals to do that.
        particles.addFirst(candidate);
        candidate.setBeam(this);
        return true;
    }

    /**
     * Captures the original location, direction and color from the current first particle.
     */
    public void captureOriginals() {
        // With no particles the previous originals are kept.
        if (particles.isEmpty()) {
            return;
        }
        captureOriginalsFrom(particles.getFirst());
    }

    // ── Getters ──────────────────────────────────────────────────────────────────

    public List<LaserParticle> getParticles() {
        // Returns the live list; changes made through it affect this beam.
        return particles;
    }

    public boolean isEmpty() {
        return particles.isEmpty();
    }

    public int getSourceComponentId() {
        return sourceComponentId;
    }

    public Direction getOriginalDirection() { return originalDirection; }
    public LasersColor getOriginalColor() { return originalColor; }
    public Location getOriginalLocation() { return originalLocation; }

    // ── Private helpers ──────────────────────────────────────────────────────────

    private void captureOriginalsFrom(LaserParticle particle) {
        // Cloned so later changes to the particle's Location do not move the stored original.
        originalLocation = particle.getLocation().clone();
        originalDirection = particle.getDirection();
        originalColor = particle.getColor();
    }
}
