/*
 * Decides what a laser particle does when it reaches a living entity, using values already set on
 * a ParticleTryToHitEntityEvent. impact returns whether the entity stops the beam. Fire, extra
 * damage and knockback are applied only when checkDamages is true and the event is neither
 * cancelled nor set to ignore defaults. The effects, particles and sound come from the event's
 * values.
 */
package eu.jaltano.laser;

import eu.jaltano.laser.event.ParticleTryToHitEntityEvent;
import eu.jaltano.sound.PlaySoundCause;
import eu.jaltano.sound.SoundLauncher;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class ParticleImpactProcessor {

    /**
     * Only static methods are used, so no instance is created.
     */
    private ParticleImpactProcessor() {
    }

    /**
     * Process the fact that a particle impacts a LivingEntity.
     *
     * @param event The event ParticleTryToHitEntityEvent given by Player or
     *              Platform subclasses.
     * @return True if the entity stops the LaserBeam, false otherwise.
     */
    public static boolean impact(ParticleTryToHitEntityEvent event, boolean checkDamages) {
        LaserParticle particle = event.getLaserParticle();
        LivingEntity entity = event.getEntity();
        // A hit on the entity stored as the particle's last one returns false before the event's
        // stop flag is read, so that entity does not block the beam.
        if (entity.getUniqueId().equals(particle.getLastEntityUUID())) {
            // The particle just impacts this entity
            return false;
        }

        // Cancelled or ignore-defaults events skip all effects but still report the stop flag set
        // on the event.
        if (event.isCancelled() || event.getIgnoreDefaults()) {
            return event.getEntityStopLasers();
        }

        if (checkDamages) {
            applyDamages(event, particle, entity);
        }

        return event.getEntityStopLasers();
    }

    private static void applyDamages(ParticleTryToHitEntityEvent event, LaserParticle particle, LivingEntity entity) {
        int burnsTickDuration = event.getLaserBurnsTickDuration();
        double additionalDamage = event.getAdditionalDamage();
        double knockbackMultiplier = event.getKnockbackMultiplier();

        boolean burn = false;
        boolean damage = false;
        boolean knockback = false;

        // Each effect runs only for a value above zero; for example, a duration of 40 sets the
        // entity on fire for 40 ticks.
        if (burnsTickDuration > 0) {
            entity.setFireTicks(burnsTickDuration);
            burn = true;
        }

        if (additionalDamage > 0) {
            entity.damage(additionalDamage);
            damage = true;
        }

        // Effects are played half a block above the particle.
        Location effectLocation = particle.getLocation().add(new Vector(0, 0.5, 0));

        if (burn || damage) {
            // One lava particle marks a burn or a damage hit; it is played once even when both
            // apply.
            LaserParticle.playEffect(effectLocation, Particle.LAVA, 0, 1, 0, 0.1, 1);
        }

        if (knockbackMultiplier > 0) {
            LaserParticle.playEffect(effectLocation, Particle.SMOKE_LARGE, 0, 0, 0, 0.1, 5);
            // Sets the entity's velocity to the particle direction times the multiplier, replacing
            // its current motion; a multiplier of 2 doubles the direction vector.
            entity.setVelocity(particle.getDirection().clone().multiply(knockbackMultiplier));
            knockback = true;
        }

        if (damage || burn || knockback) {
            // One sound plays if any of the three effects was applied.
            SoundLauncher.playSound(particle.getLocation(), PlaySoundCause.PARTICLE_IMPACT_PLAYER);
        }
    }
}
