package eu.jaltano.laser.event;

import eu.jaltano.common.event.ABeforeActionEvent;
import eu.jaltano.laser.LaserParticle;

import org.bukkit.block.Block;
import org.bukkit.event.HandlerList;

/**
 * Called when a laser particle enters a block that lasers cannot cross. Cancelling it lets the
 * particle go through that block.
 */
public class ParticleTryToHitBlockEvent extends ABeforeActionEvent {

    /**
     * Bukkit finds an event's listeners through the static getHandlerList, so this list must be
     * static and per class.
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
    private final Block block;

    /**
     * @param laserParticle the particle entering the block.
     * @param block         the block it enters.
     */
    public ParticleTryToHitBlockEvent(LaserParticle laserParticle, Block block) {
        // A listener that moves the particle elsewhere sets its clamp point without cancelling,
        // and the particle stops there.
        this.laserParticle = laserParticle;
        this.block = block;
    }

    /**
     * @return the particle entering the block.
     */
    public LaserParticle getLaserParticle() {
        return laserParticle;
    }

    /**
     * @return the block the particle enters.
     */
    public Block getBlock() {
        // The block the particle entered, not the block it came from.
        return block;
    }
}
