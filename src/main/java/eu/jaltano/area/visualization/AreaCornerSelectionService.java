/*
 * Picks the area corner nearest the player's line of sight. For each area in the player's world it
 * builds the block box, projects every corner onto the eye ray, and keeps the corner with the
 * smallest perpendicular distance, no more than 20 blocks ahead and closer than 1.5 blocks to the
 * ray.
 */
package eu.jaltano.area.visualization;

import eu.jaltano.area.IArea;
import eu.jaltano.area.entitydisplay.AxisAlignedAreaVertice;
import eu.jaltano.area.entitydisplay.BlockAxisAlignedArea;
import eu.jaltano.area.entitydisplay.exception.WorldNotFoundException;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Detects which area corner (if any) the player is looking at,
 * using the distance of each corner to the player's view ray.
 */
public class AreaCornerSelectionService {

    private static final double MAX_DISTANCE = 20.0;
    /**
     * Kept squared so that comparisons need no square root; the limit is 1.5 blocks from the ray.
     */
    private static final double MAX_PERP_DISTANCE_SQUARED = 1.5 * 1.5;
    private static AreaCornerSelectionService INSTANCE;

    private AreaCornerSelectionService() {
    }

    public static AreaCornerSelectionService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AreaCornerSelectionService();
        }
        return INSTANCE;
    }

    /**
     * Finds the nearest area corner that the player is looking at.
     *
     * @param player the player
     * @param areas the areas to test against
     * @return the detected corner, if any
     */
    public Optional<AreaCornerResult> findNearestCorner(Player player, Collection<? extends IArea> areas) {
        Vector origin = player.getEyeLocation().toVector();
        // A unit direction makes the dot product below equal to the distance along the ray, in
        // blocks.
        Vector dir = player.getLocation().getDirection().normalize();

        AreaCornerResult best = null;
        // Starting at the limit means a corner must be strictly closer than 1.5 blocks to be
        // chosen at all, and on a tie the first corner seen stays.
        double bestPerpDistSq = MAX_PERP_DISTANCE_SQUARED;

        for (IArea area : areas) {
            Optional<Location> minLoc = area.getMinLocation();
            Optional<Location> maxLoc = area.getMaxLocation();
            if (minLoc.isEmpty() || maxLoc.isEmpty()) {
                continue;
            }
            if (!minLoc.get().getWorld().equals(player.getWorld())) {
                continue;
            }

            Map<AxisAlignedAreaVertice, Location> vertices;
            try {
                BlockAxisAlignedArea blockArea = new BlockAxisAlignedArea(
                        minLoc.get(),
                        maxLoc.get()
                );
                vertices = blockArea.computeVertices(true);
            } catch (WorldNotFoundException e) {
                // An area whose world cannot be resolved is skipped, and the search goes on.
                continue;
            }

            for (Map.Entry<AxisAlignedAreaVertice, Location> entry : vertices.entrySet()) {
                Location vertexLoc = entry.getValue();
                Vector toVertex = vertexLoc.toVector().subtract(origin);
                double t = toVertex.dot(dir);

                // t is the distance along the ray, so corners behind the eye or beyond 20 blocks
                // are ignored.
                if (t < 0 || t > MAX_DISTANCE) {
                    continue;
                }

                Vector closestPoint = dir.clone().multiply(t);
                // Example: with the eye at the origin looking along +X and a corner at (10, 1, 0),
                // t is 10, the closest point is (10, 0, 0), and the squared distance is 1, below
                // the 2.25 limit.
                double perpDistSq = toVertex.clone().subtract(closestPoint).lengthSquared();

                if (perpDistSq < bestPerpDistSq) {
                    bestPerpDistSq = perpDistSq;
                    best = new AreaCornerResult(area, entry.getKey(), vertexLoc);
                }
            }
        }

        return Optional.ofNullable(best);
    }
}
