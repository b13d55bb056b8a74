/*
 * Converts the victory areas of an Area to entity records and back. toEntity writes the parent
 * area's ID and the corner coordinates but no world. toVictoryArea takes the world from the
 * parent's minimum corner, so a record can only be rebuilt against its parent.
 */
package eu.jaltano.area.mapper;

import eu.jaltano.area.Area;
import eu.jaltano.area.VictoryArea;
import eu.jaltano.area.entity.VictoryAreaEntity;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.NoAreaFoundException;

import java.util.List;

import org.bukkit.Location;

/**
 * Handles VictoryArea (list) to Entity (list) and conversely
 */
public class VictoryAreaMapper {
    public static List<VictoryAreaEntity> toEntity(Area area) {
        // Produces one entity per victory area, in the order getVictoryAreas returns them; an area
        // without victory areas gives an empty list.
        return area.getVictoryAreas().stream().map(victoryArea -> {
            final VictoryAreaEntity victoryAreaEntity = new VictoryAreaEntity();

            victoryAreaEntity.setAreaId(area.getAreaId());
            victoryAreaEntity.setMinX(victoryArea.getMin().getX());
            victoryAreaEntity.setMinY(victoryArea.getMin().getY());
            victoryAreaEntity.setMinZ(victoryArea.getMin().getZ());
            victoryAreaEntity.setMaxX(victoryArea.getMax().getX());
            victoryAreaEntity.setMaxY(victoryArea.getMax().getY());
            victoryAreaEntity.setMaxZ(victoryArea.getMax().getZ());

            return victoryAreaEntity;
        }).toList();
    }

    public static VictoryArea toVictoryArea(Area area, VictoryAreaEntity victoryAreaEntity) throws NoAreaFoundException, AreaTooSmallException, AreaCrossWorldsException {
        final Location minVArea = new Location(area.getAreaMinLocation().getWorld(), victoryAreaEntity.getMinX(), victoryAreaEntity.getMinY(), victoryAreaEntity.getMinZ());
        final Location maxVArea = new Location(area.getAreaMinLocation().getWorld(), victoryAreaEntity.getMaxX(), victoryAreaEntity.getMaxY(), victoryAreaEntity.getMaxZ());
        // The parent is passed to the constructor, which may throw any of the three declared
        // exceptions.
        return new VictoryArea(area, minVArea, maxVArea);
    }
}
