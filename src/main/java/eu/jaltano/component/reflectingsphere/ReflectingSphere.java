package eu.jaltano.component.reflectingsphere;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.items.Item;
import eu.jaltano.common.items.LasersColor;
import eu.jaltano.component.AMirrorContainerComponent;
import eu.jaltano.component.ComponentFace;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.laser.LaserParticle;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.util.Vector;

/**
 * Reflecting sphere: a ball that may be coated with a coloured mirror. A laser that meets the ball
 * is sent back as from a curved mirror (around the normal of the ball where it meets it), keeping
 * only the primary colours it shares with the coating; the other colours are stopped. An uncoated
 * ball lets lasers through. The coating slides in and out when it is placed and taken.
 */
public final class ReflectingSphere extends AMirrorContainerComponent {

    /** Radius of the ball, in blocks. */
    private static final double RADIUS = 0.4;

    /**
     * Loads a reflecting sphere from storage; a null colour means it holds no mirror.
     */
    public ReflectingSphere(Area area, int componentId, Location location, ComponentFace face, LasersColor color) {
        super(area, componentId, location, ComponentType.REFLECTING_SPHERE, face, null, color, "reflecting_sphere",
                Item.REFLECTING_SPHERE);
    }

    /**
     * Creates an empty reflecting sphere on a block face and stores it.
     */
    public ReflectingSphere(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.REFLECTING_SPHERE, face, "reflecting_sphere", Item.REFLECTING_SPHERE);
        dbCreate();
    }

    /**
     * The laser meets the ball where its last move crosses it; there the shared primary colours
     * are reflected around the ball's normal and the others are stopped.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // An uncoated ball, or a last move that misses the ball, lets the laser through.
        Location hit = hasMirrorCurrent() ? computeBallCollisionPoint(laserParticle, RADIUS) : null;
        if (hit == null) {
            return new LaserReceptionResult(false, true);
        }
        // Room for the single particle that carries the merged shared colours.
        List<LaserParticle> emitted = new ArrayList<>(1);
        Vector direction = laserParticle.getDirection().clone().normalize();
        // Unit normal pointing out from the centre of the ball through the hit point.
        Vector normal = hit.toVector().subtract(getASHeadCenterLocation().toVector()).normalize();
        // Mirror reflection r = d - 2(d . n)n. For example d (1,0,0) hitting normal (-1,0,0) gives
        // d . n = -1 and r = (-1,0,0), straight back.
        Vector reflected = direction.clone().subtract(normal.clone().multiply(2 * direction.dot(normal)));
        addParticle(emitted, laserParticle, hit, reflected, LasersColor.merge(getSharedPrimaries(laserParticle)));
        return new LaserReceptionResult(true, hit, emitted.toArray(new LaserParticle[0]));
    }
}
