package eu.jaltano.component.prism;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AArmorStandComponent;
import eu.jaltano.component.ComponentArmorStand;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.Direction;
import eu.jaltano.component.Rotation;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Prism: splits a laser into its primary colours. Around the prism's axis (the top of its head),
 * red leaves turned {@value #DEVIATION_STEPS} rotation steps one way, blue as much the other way
 * and green goes straight on.
 */
public final class Prism extends AArmorStandComponent {

    /** Deviation of red and blue, in rotation steps (two steps: 45 degrees). */
    private static final int DEVIATION_STEPS = 2;
    /**
     * In radians, since rotateAround passes it to Math.cos and Math.sin. Two steps make 45
     * degrees, so one step is 22.5 degrees.
     */
    private static final double DEVIATION = DEVIATION_STEPS * Rotation.STEP;

    private final ComponentArmorStand prismAs = new ComponentArmorStand(this, "prism");

    /**
     * Loads a prism from storage.
     */
    public Prism(Area area, int componentId, Location location, ComponentFace face, Rotation rotation) {
        super(area, componentId, location, ComponentType.PRISM, face, rotation);
    }

    /**
     * Creates a prism on a block face and stores it.
     */
    public Prism(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.PRISM, face);
        dbCreate();
    }

    /**
     * The laser ends where its line passes closest to the centre of the prism, and one particle
     * per primary colour leaves from there.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        Vector direction = laserParticle.getDirection().clone().normalize();
        Location center = getASHeadCenterLocation();
        Location previous = laserParticle.getPreviousLocation();
        // Without a previous location the split falls on the centre of the prism.
        Location split = center;
        if (previous != null) {
            // Length of the previous-to-centre vector along the unit direction. For example
            // previous (0,0,0), centre (2,1,0), direction +X gives along = 2 and split (2,0,0).
            double along = center.toVector().subtract(previous.toVector()).dot(direction);
            split = previous.clone().add(direction.clone().multiply(along));
        }
        // rotateAround needs a unit axis for the turn to keep lengths.
        Vector axis = rotationCurrent.toHeadDirection();
        Collection<LasersColor> primaries = laserParticle.getColor().decompose();
        LaserParticle[] emitted = new LaserParticle[primaries.size()];
        int i = 0;
        for (LasersColor primary : primaries) {
            // Any primary other than red and blue keeps the incoming direction.
            double angle = switch (primary) {
                case RED -> -DEVIATION;
                case BLUE -> DEVIATION;
                default -> 0;
            };
            // Each particle starts at the split point, with this prism as sender, and keeps the
            // incoming light level and origin senders.
            emitted[i++] = new LaserParticle(this, split, new Direction(rotateAround(direction, axis, angle)), primary,
                    laserParticle.getArea(), laserParticle.getLightLevel(), laserParticle.getOriginSenderIds());
        }
        return new LaserReceptionResult(true, split, emitted);
    }

    /**
     * Turns a vector around a unit axis (Rodrigues' formula).
     */
    private static Vector rotateAround(Vector vector, Vector axis, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // v cos + (k x v) sin + k (k . v)(1 - cos). For example axis +Y, vector +X and 90 degrees
        // give (0,0,-1).
        Vector parallel = axis.clone().multiply(axis.dot(vector) * (1 - cos));
        return vector.clone().multiply(cos).add(axis.clone().crossProduct(vector).multiply(sin)).add(parallel);
    }

    @Override
    public void showOrUpdateComponent() {
        showHeadItem(prismAs, Item.PRISM, false);
    }

    /**
     * A prism keeps no run state; it shows its saved rotation.
     */
    @Override
    public void activateComponent() {
        // The run's rotation starts from the saved one, and is put back to it when the run ends.
        rotationCurrent = rotation;
    }

    @Override
    public void deactivateComponent() {
        rotationCurrent = rotation;
    }
}
