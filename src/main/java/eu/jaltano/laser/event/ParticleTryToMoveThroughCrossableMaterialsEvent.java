package eu.jaltano.laser.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.laser.LaserParticle;

import org.bukkit.event.HandlerList;

/**
 * Called on each move of a laser particle through a block that lasers cross (air, glass...).
 * Cancelling it ends the particle there (for instance when a portal took it elsewhere).
 */
public class ParticleTryToMoveThroughCrossableMaterialsEvent extends ABeforeActionEvent {

    /**
     * One list is shared by every instance. Bukkit finds listeners through getHandlerList, so both
     * accessors must return this list.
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

    /**
     * @param laserParticle the moving particle.
     */
    public ParticleTryToMoveThroughCrossableMaterialsEvent(LaserParticle laserParticle) {
        // The particle is held by reference, not copied, so listeners act on the moving particle
        // itself.
        this.laserParticle = laserParticle;
    }

    /**
     * @return the moving particle.
     */
    public LaserParticle getLaserParticle() {
        return laserParticle;
    }
}
