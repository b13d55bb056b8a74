package eu.jaltano.component.concentrator;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.Direction;
import eu.jaltano.component.IPlayerModifiableComponent;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.concentrator.event.ConcentratorColorChangeEvent;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * Concentrator: takes in every laser that reaches it and sends out one laser, along the direction
 * its head faces, whose colour mixes the colours received (as light mixes). The emitted laser
 * carries the strongest light level received and every sender the received lasers came from.
 */
public final class Concentrator extends AArmorStandComponent implements IRotatableComponent, IPlayerModifiableComponent {

    /**
     * A received laser counts for this many ticks, so that the gaps between the particles of a
     * beam do not make the emitted laser flicker.
     */
    private static final int RECEPTION_HOLD_TICKS = 3;

    private final ComponentArmorStand concentratorAs = new ComponentArmorStand(this, "concentrator");

    /** A laser received, with the tick (of this concentrator's clock) it arrived at. */
    private record Reception(int tick, LasersColor color, int lightLevel, Set<Integer> originSenderIds) {
    }

    private final List<Reception> receptions = new ArrayList<>();
    /** Counts the calls of {@link #produceLaser()}, once per tick of an activated area. */
    private int tick = 0;
    /** Colour emitted at the last tick, null when nothing was emitted. */
    private LasersColor emittedColor = null;

    /**
     * Loads a concentrator from storage.
     */
    public Concentrator(Area area, int componentId, Location location, ComponentFace face, Rotation rotation) {
        super(area, componentId, location, ComponentType.CONCENTRATOR, face, rotation);
    }

    /**
     * Creates a concentrator on a block face and stores it.
     */
    public Concentrator(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.CONCENTRATOR, face);
        dbCreate();
    }

    /**
     * Every laser is taken in and remembered for the next emissions.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // The stamp is the number of produceLaser calls so far, which is the age reference used
        // when receptions expire.
        receptions.add(new Reception(tick, laserParticle.getColor(), laserParticle.getLightLevel(),
                laserParticle.getOriginSenderIds()));
        // The particle is stopped and nothing is sent back now; the mix is emitted by
        // produceLaser.
        return new LaserReceptionResult(true, computeCollisionPoint(laserParticle), new LaserParticle[0]);
    }

    /**
     * Sends out, from the centre, the mix of the lasers received during the last
     * {@value #RECEPTION_HOLD_TICKS} ticks, and fires {@link ConcentratorColorChangeEvent} when the
     * colour sent out changes to a new colour.
     */
    @Override
    public Set<LaserParticle> produceLaser() {
        // Expiry is checked before the tick advances. A laser stamped 5 is kept at tick 5, 6 and
        // 7, so it counts in three emissions and is dropped at tick 8.
        receptions.removeIf(reception -> tick - reception.tick() >= RECEPTION_HOLD_TICKS);
        tick++;
        // An EnumSet counts each colour once, so the mix depends on which colours arrive, not how
        // many lasers.
        Set<LasersColor> colors = EnumSet.noneOf(LasersColor.class);
        Set<Integer> originSenderIds = new HashSet<>();
        int lightLevel = 0;
        for (Reception reception : receptions) {
            colors.add(reception.color());
            originSenderIds.addAll(reception.originSenderIds());
            // The strongest level wins rather than the sum; with nothing received it stays 0.
            lightLevel = Math.max(lightLevel, reception.lightLevel());
        }
        LasersColor merged = LasersColor.merge(colors);
        LasersColor previous = emittedColor;
        emittedColor = merged;
        // Going dark fires nothing but clears emittedColor. When the same colour comes back after
        // a dark tick, the event fires again.
        if (merged != null && merged != previous) {
            Bukkit.getPluginManager().callEvent(new ConcentratorColorChangeEvent(this));
        }
        // BLACK still counts as the emitted colour for the event, but no laser is sent out.
        if (merged == null || merged == LasersColor.BLACK) {
            return Collections.emptySet();
        }
        // The laser starts at the head's centre and follows the current rotation, including turns
        // that are not saved.
        return Set.of(new LaserParticle(this, getASHeadCenterLocation(), new Direction(rotationCurrent.toEyeDirection()),
                merged, area, lightLevel, originSenderIds));
    }

    /**
     * Turns the head one step and fires {@link ComponentRotationEvent}.
     *
     * @param save true to keep the new rotation as the saved one (editing); false for a change
     *             that lasts until the area is reset (players, syncs, scheduled actions)
     */
    @Override
    public void rotate(RotationType rotationType, boolean save, ActionCause actionCause) {
        rotateOneStep(new ComponentRotationEvent(this, rotationType, actionCause), save);
    }

    @Override
    public void showOrUpdateComponent() {
        showHeadItem(concentratorAs, Item.CONCENTRATOR, false);
    }

    @Override
    public void activateComponent() {
        // Resetting on activation too means a run starts with no held lasers. tick is never reset,
        // because only differences between ticks matter.
        resetRun();
    }

    /**
     * Forgets the lasers received and brings back the saved rotation.
     */
    @Override
    public void deactivateComponent() {
        resetRun();
    }

    private void resetRun() {
        receptions.clear();
        emittedColor = null;
        // Turns made during the run are undone by going back to the saved rotation.
        rotationCurrent = rotation;
    }
}
