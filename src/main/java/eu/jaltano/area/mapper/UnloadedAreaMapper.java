/*
 * Builds lightweight UnloadedArea values, holding only a world UID, an ID and a bounding
 * rectangle, either from a full Area or from a stored entity view. Only the entity-view path also
 * copies the linked area IDs.
 */
package eu.jaltano.area.mapper;

import com.github.davidmoten.rtreemulti.geometry.Rectangle;

import eu.jaltano.area.Area;
import eu.jaltano.area.UnloadedArea;
import eu.jaltano.area.entity.UnloadedAreaEntityView;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class UnloadedAreaMapper {

    /**
     * Not instantiable; use the static methods.
     */
    private UnloadedAreaMapper() {
    }

    public static UnloadedArea toUnloadedArea(Area area) {
        final UUID uuidWorld = area.getAreaWorld().getUID();
        final Integer areaId = area.getAreaId();
        final Location cornerMin = area.getAreaMinLocation();
        final Location cornerMax = area.getAreaMaxLocation();

        // Axis order x, y, z matches the three dimensions of the R-tree in WorldAreaManager.
        final double[] mins = new double[]{cornerMin.getX(), cornerMin.getY(), cornerMin.getZ()};
        final double[] maxs = new double[]{cornerMax.getX(), cornerMax.getY(), cornerMax.getZ()};

        final Rectangle rectangle = Rectangle.create(mins, maxs);

        return new UnloadedArea(uuidWorld, areaId, rectangle);
    }

    public static UnloadedArea toUnloadedArea(UnloadedAreaEntityView areaEntity) {
        final int areaId = areaEntity.getId();
        final String worldName = areaEntity.getWorld();
        // Throws NullPointerException when the world is not loaded, not a checked exception.
        final World world = Objects.requireNonNull(Bukkit.getWorld(worldName));

        final double minX = areaEntity.getMinX();
        final double maxX = areaEntity.getMaxX();

        final double minY = areaEntity.getMinY();
        final double maxY = areaEntity.getMaxY();

        final double minZ = areaEntity.getMinZ();
        final double maxZ = areaEntity.getMaxZ();

        // Here the six bounds are passed as all minimums followed by all maximums.
        final UnloadedArea uArea = new UnloadedArea(world.getUID(), areaId, Rectangle.create(minX, minY, minZ, maxX, maxY, maxZ));
        uArea.setLinkedAreasIds(areaEntity.getLinkedAreas());

        return uArea;
    }

}
