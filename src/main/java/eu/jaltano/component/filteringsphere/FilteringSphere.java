package eu.jaltano.component.filteringsphere;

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

/**
 * Filtering sphere: a ball that may hold a coloured filter (its mirror). A laser that meets the
 * ball goes on through it with only the primary colours it shares with the filter; the other
 * colours are stopped. Without a filter the ball lets lasers through. The filter slides in and out
 * when it is placed and taken.
 */
public final class FilteringSphere extends AMirrorContainerComponent {

    /** Radius of the ball, in blocks. */
    private static final double RADIUS = 0.4;

    /**
     * Loads a filtering sphere from storage; a null colour means it holds no mirror.
     */
    public FilteringSphere(Area area, int componentId, Location location, ComponentFace face, LasersColor color) {
        super(area, componentId, location, ComponentType.FILTERING_SPHERE, face, null, color, "filtering_sphere",
                Item.FILTERING_SPHERE);
    }

    /**
     * Creates an empty filtering sphere on a block face and stores it.
     */
    public FilteringSphere(Area area, Location location, ComponentFace face) {
        super(area, location, ComponentType.FILTERING_SPHERE, face, "filtering_sphere", Item.FILTERING_SPHERE);
        // Stored only after the parent constructor has set up the sphere.
        dbCreate();
    }

    /**
     * The laser meets the ball where its last move crosses it; from there the shared primary
     * colours go on and the others are stopped.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        // With no current mirror, no collision is computed. A move that misses the ball also gives
        // null, and in both cases the laser is not handled and goes on.
        Location hit = hasMirrorCurrent() ? computeBallCollisionPoint(laserParticle, RADIUS) : null;
        if (hit == null) {
            return new LaserReceptionResult(false, true);
        }
        // At most one particle is emitted: the same direction, starting at the hit point.
        List<LaserParticle> emitted = new ArrayList<>(1);
        // Only the primaries the laser shares with the filter are merged into the colour that goes
        // on.
        addParticle(emitted, laserParticle, hit, laserParticle.getDirection(),
                LasersColor.merge(getSharedPrimaries(laserParticle)));
        return new LaserReceptionResult(true, hit, emitted.toArray(new LaserParticle[0]));
    }
}
