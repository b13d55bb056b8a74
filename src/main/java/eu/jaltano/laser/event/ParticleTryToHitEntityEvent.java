package eu.jaltano.laser.event;

import eu.jaltano.JaltaNoPlugin;
import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.laser.LaserParticle;

import org.bukkit.GameMode;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Called when a laser particle meets a living entity. The entity stops the laser and is burnt,
 * hurt and pushed back (on damage ticks) by the amounts set in config.yml; a player in creative
 * or spectator mode is spared and lets the laser through. Cancelling the event spares the entity
 * too; whether it stops the laser is still read.
 */
public class ParticleTryToHitEntityEvent extends ABeforeActionEvent {

    /**
     * These keys are read from the plugin config each time an event is built, so a changed config
     * applies from the next hit. The default of 20 burn ticks is one second of fire.
     */
    private static final String BURNS_TICK_DURATION_KEY = "laser_burns_tick_duration";
    private static final int DEFAULT_BURNS_TICK_DURATION = 20;
    private static final String ADDITIONAL_DAMAGE_KEY = "laser_additional_damage";
    private static final double DEFAULT_ADDITIONAL_DAMAGE = 1.0;
    private static final String KNOCKBACK_MULTIPLIER_KEY = "laser_knockback_multiplier";
    private static final double DEFAULT_KNOCKBACK_MULTIPLIER = 1.0;

    /**
     * One list is shared by every instance. Bukkit reaches it through the static getHandlerList,
     * so getHandlers must return the same list.
     */
    private static final HandlerList handlers = new HandlerList();

    /**
     * @return the handler list of this event.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    private final LaserParticle laserParticle;
    private final LivingEntity entity;
    private final boolean ignoreDefaults;
    private final boolean entityStopLasers;
    private final int laserBurnsTickDuration;
    private final double additionalDamage;
    private final double knockbackMultiplier;

    /**
     * @param laserParticle the particle meeting the entity.
     * @param entity        the entity met.
     */
    public ParticleTryToHitEntityEvent(LaserParticle laserParticle, LivingEntity entity) {
        this.laserParticle = laserParticle;
        this.entity = entity;
        // Only players in creative or spectator mode are spared. Any other living entity, and
        // players in survival or adventure mode, are hit.
        boolean spared = entity instanceof Player player
                && (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR);
        // The two flags start as opposites and are final, so a listener can change the outcome
        // only by cancelling.
        this.ignoreDefaults = spared;
        this.entityStopLasers = !spared;
        FileConfiguration config = JaltaNoPlugin.getInstance().getConfig();
        // A missing or non-numeric value falls back to the default.
        this.laserBurnsTickDuration = config.getInt(BURNS_TICK_DURATION_KEY, DEFAULT_BURNS_TICK_DURATION);
        this.additionalDamage = config.getDouble(ADDITIONAL_DAMAGE_KEY, DEFAULT_ADDITIONAL_DAMAGE);
        this.knockbackMultiplier = config.getDouble(KNOCKBACK_MULTIPLIER_KEY, DEFAULT_KNOCKBACK_MULTIPLIER);
    }

    /**
     * @return the particle meeting the entity.
     */
    public LaserParticle getLaserParticle() {
        return laserParticle;
    }

    /**
     * @return the entity met.
     */
    public LivingEntity getEntity() {
        return entity;
    }

    /**
     * @return true if no burn, damage nor knockback is applied.
     */
    public boolean getIgnoreDefaults() {
        return ignoreDefaults;
    }

    /**
     * @return true if the entity stops the laser.
     */
    public boolean getEntityStopLasers() {
        return entityStopLasers;
    }

    /**
     * @return how long the entity burns, in ticks (0 or less: no burn).
     */
    public int getLaserBurnsTickDuration() {
        return laserBurnsTickDuration;
    }

    /**
     * @return the damage dealt (0 or less: none).
     */
    public double getAdditionalDamage() {
        return additionalDamage;
    }

    /**
     * @return the knockback factor (0 or less: none).
     */
    public double getKnockbackMultiplier() {
        return knockbackMultiplier;
    }
}
