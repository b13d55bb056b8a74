package eu.jaltano.component.mirrorsupport;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AMirrorContainerComponent;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.IRotatableComponent;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.RotationType;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.event.ComponentRotationEvent;
import eu.jaltano.component.scheduledactions.ActionCause;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Mirror support: a stand that may hold a coloured, double-sided mirror. The mirror sends back the
 * primary colours of a laser that it shares with its own colour and lets the others through; a
 * black mirror stops every laser and an empty support lets them all through. The mirror slides in
 * and out of the stand when it is placed and taken.
 */
public final class MirrorSupport extends AMirrorContainerComponent implements IRotatableComponent {

    /** Below this cosine the laser runs along the mirror and misses it. */
    private static final double GRAZING_COSINE = 1e-3;

    private MirrorSupportMode mirrorSupportMode;

    /**
     * Loads a mirror support from storage; a null colour means it holds no mirror.
     */
    public MirrorSupport(Area area, int componentId, Location location, ComponentFace face, LasersColor color,
                         Rotation rotation, MirrorSupportMode mirrorSupportMode) {
        super(area, componentId, location, ComponentType.MIRROR_SUPPORT, face, rotation, color, "mirror_support",
                Item.MIRROR_SUPPORT);
        this.mirrorSupportMode = mirrorSupportMode;
    }

    /**
     * Creates an empty mirror support on a block face and stores it.
     */
    public MirrorSupport(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.MIRROR_SUPPORT, face, "mirror_support", Item.MIRROR_SUPPORT);
        this.mirrorSupportMode = MirrorSupportMode.FREE;
        dbCreate();
    }

    // ─── Mode ───────────────────────────────────────────────────────────

    /**
     * @return what players may do with the mirror
     */
    public MirrorSupportMode getMirrorSupportMode() {
        return mirrorSupportMode;
    }

    /**
     * Sets what players may do with the mirror, and stores it.
     *
     * @param mirrorSupportMode the new mode
     */
    public void setMirrorSupportMode(MirrorSupportMode mirrorSupportMode) {
        this.mirrorSupportMode = mirrorSupportMode;
        dbUpdate();
    }

    // ─── Laser ──────────────────────────────────────────────────────────

    /**
     * The laser meets the plane of the mirror at the centre of the block. There, the shared
     * primary colours are reflected and the others go on.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // With no mirror the laser goes on unchanged.
        if (!hasMirrorCurrent()) {
            return new LaserReceptionResult(false, true);
        }
        // The normal comes from the current rotation, so turns made by players that last until
        // reset are taken into account.
        Vector normal = rotationCurrent.toEyeDirection();
        // The direction is cloned before normalizing because Bukkit vectors are mutable, so the
        // particle's own direction is left untouched.
        Vector direction = laserParticle.getDirection().clone().normalize();
        double cosine = direction.dot(normal);
        Location previous = laserParticle.getPreviousLocation();
        // A near-zero cosine means the laser runs almost parallel to the plane, and the division
        // below would blow up. Without a previous location there is no segment to intersect.
        if (Math.abs(cosine) < GRAZING_COSINE || previous == null) {
            return new LaserReceptionResult(false, true);
        }
        Location center = getASHeadCenterLocation();
        // This is the distance along the ray to the plane: ((C - P) · n) / (d · n). From 0.5 in
        // front with d = -n, the values are (-0.5) / (-1) = 0.5. From 0.5 behind with d = n, they
        // are 0.5 / 1 = 0.5. Both sides of the mirror work.
        double distance = center.toVector().subtract(previous.toVector()).dot(normal) / cosine;
        Location hit = previous.clone().add(direction.clone().multiply(distance));
        // A black mirror stops the laser at the hit point and emits nothing.
        if (getColorCurrent() == LasersColor.BLACK) {
            return new LaserReceptionResult(true, hit, new LaserParticle[0]);
        }
        // The laser's primaries are split between the two outputs. For example, if it decomposes
        // into {RED, BLUE} and only RED is shared, RED is reflected and BLUE passes through.
        Set<LasersColor> reflectedPrimaries = getSharedPrimaries(laserParticle);
        Set<LasersColor> passingPrimaries = new HashSet<>(laserParticle.getColor().decompose());
        passingPrimaries.removeAll(reflectedPrimaries);

        List<LaserParticle> emitted = new ArrayList<>(2);
        // The reflection is r = d - 2(d · n)n, and it holds on either side. For d = (1,0,0) and n
        // = (-1,0,0) the cosine is -1 and r = (-1,0,0).
        Vector reflected = direction.clone().subtract(normal.clone().multiply(2 * cosine));
        addParticle(emitted, laserParticle, hit, reflected, LasersColor.merge(reflectedPrimaries));
        addParticle(emitted, laserParticle, hit, direction, LasersColor.merge(passingPrimaries));
        return new LaserReceptionResult(true, hit, emitted.toArray(new LaserParticle[0]));
    }

    // ─── Rotation ───────────────────────────────────────────────────────

    /**
     * Turns the stand and its mirror one step and fires {@link ComponentRotationEvent}.
     *
     * @param save true to keep the new rotation as the saved one (editing); false for a change
     *             that lasts until the area is reset (players, syncs, scheduled actions)
     */
    @Override
    public void rotate(RotationType rotationType, boolean save, ActionCause actionCause) {
        // The save flag is passed through unchanged, and it decides whether the new rotation is
        // kept or undone on reset.
        rotateOneStep(new ComponentRotationEvent(this, rotationType, actionCause), save);
    }

    // ─── Area lifecycle ─────────────────────────────────────────────────

    /**
     * The saved rotation comes back too.
     */
    @Override
    protected void resetToSavedState() {
        super.resetToSavedState();
        // This assignment runs after the parent reset, so the saved rotation is what remains and
        // players' turns are undone.
        rotationCurrent = rotation;
    }
}
