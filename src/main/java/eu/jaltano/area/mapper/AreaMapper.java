/*
 * Converts between a live Area and its flat AreaEntity record in both directions. toEntity copies
 * the corner coordinates, the world name, every rotation and resizing flag, the checkpoint, the
 * victory detection settings and the victory areas. toArea rebuilds an Area from those fields,
 * then attaches victory areas and components that are built against the new area. An absent
 * checkpoint is written as five zeros and read back as null, so both methods must keep that
 * convention in step.
 */
package eu.jaltano.area.mapper;

import eu.jaltano.area.Area;
import eu.jaltano.area.VictoryArea;
import eu.jaltano.area.entity.AreaEntity;
import eu.jaltano.area.entity.VictoryAreaEntity;
import eu.jaltano.area.exception.AreaCrossWorldsException;
import eu.jaltano.area.exception.AreaTooSmallException;
import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.exception.WorldUnavailableException;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.entity.ComponentEntity;
import eu.jaltano.component.mapper.ComponentMapper;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Handles Entity to Area and conversely
 */
public class AreaMapper {
    public static AreaEntity toEntity(Area area) {
        final AreaEntity areaEntity = new AreaEntity();

        areaEntity.setId(area.getAreaId());
        areaEntity.setMinX(area.getAreaMinLocation().getX());
        areaEntity.setMinY(area.getAreaMinLocation().getY());
        areaEntity.setMinZ(area.getAreaMinLocation().getZ());
        areaEntity.setMaxX(area.getAreaMaxLocation().getX());
        areaEntity.setMaxY(area.getAreaMaxLocation().getY());
        areaEntity.setMaxZ(area.getAreaMaxLocation().getZ());
        // Only the minimum corner's world is recorded; toArea places both corners in this world.
        areaEntity.setWorld(area.getAreaMinLocation().getWorld().getName());
        areaEntity.setVrotation(area.isVMirrorsRotationAllowed());
        areaEntity.setHrotation(area.isHMirrorsRotationAllowed());
        areaEntity.setCvrotation(area.isVConcentratorsRotationAllowed());
        areaEntity.setChrotation(area.isHConcentratorsRotationAllowed());
        areaEntity.setLsvrotation(area.isVLaserSendersRotationAllowed());
        areaEntity.setLshrotation(area.isHLaserSendersRotationAllowed());
        areaEntity.setLrvrotation(area.isVLaserReceiversRotationAllowed());
        areaEntity.setLrhrotation(area.isHLaserReceiversRotationAllowed());
        areaEntity.setArspheresizing(area.isAttractionRepulsionSpheresResizingAllowed());
        areaEntity.setComponentInfoEnabled(area.isComponentInfoEnabled());
        if (area.getAreaCheckpointLocation() != null) {
            areaEntity.setCheckpointX(area.getAreaCheckpointLocation().getX());
            areaEntity.setCheckpointY(area.getAreaCheckpointLocation().getY());
            areaEntity.setCheckpointZ(area.getAreaCheckpointLocation().getZ());
            areaEntity.setCheckpointPitch(area.getAreaCheckpointLocation().getPitch());
            areaEntity.setCheckpointYaw(area.getAreaCheckpointLocation().getYaw());
        } else {
            areaEntity.setCheckpointX(0);
            areaEntity.setCheckpointY(0);
            areaEntity.setCheckpointZ(0);
            areaEntity.setCheckpointPitch(0);
            areaEntity.setCheckpointYaw(0);
        }
        // The mode is stored by enum constant name and parsed back with DetectionMode.valueOf.
        areaEntity.setMode(area.getVictoryDetectionMode().name());
        areaEntity.setMinRange(area.getMinimumRange());
        areaEntity.setMaxRange(area.getMaximumRange());
        areaEntity.setTargetActivableComponentId(area.getTargetActivableComponentId());
        areaEntity.setTargetActivableInverted(area.isTargetActivableInverted());
        areaEntity.setMinConditionMetTicks(area.getMinConditionMetTicks());
        areaEntity.setMinStateHoldTicks(area.getMinStateHoldTicks());
        
        // Victory areas are converted with this area's ID stamped on each.
        areaEntity.setVictoryAreas(VictoryAreaMapper.toEntity(area));

        return areaEntity;
    }

    public static Area toArea(AreaEntity entity) throws WorldUnavailableException, AreaCrossWorldsException, AreaTooSmallException, NoAreaFoundException
    {
        // Bukkit returns null when no world with that name is loaded, and that case becomes
        // WorldUnavailableException before any Location is built.
        final World world = Bukkit.getWorld(entity.getWorld());

        if (world == null) {
            throw new WorldUnavailableException(entity.getWorld());
        }

        final Location min = new Location(world, entity.getMinX(), entity.getMinY(), entity.getMinZ());
        final Location max = new Location(world, entity.getMaxX(), entity.getMaxY(), entity.getMaxZ());

        // Built before the ID and settings are copied, and before the victory areas and
        // components, which need this instance as their parent.
        final Area area = new Area(min, max);

        area.setAreaId(entity.getId());

        area.setVMirrorsRotationAllowed(entity.isVrotation());
        area.setHMirrorsRotationAllowed(entity.isHrotation());
        area.setVConcentratorsRotationAllowed(entity.isCvrotation());
        area.setHConcentratorsRotationAllowed(entity.isChrotation());
        area.setVLaserSendersRotationAllowed(entity.isLsvrotation());
        area.setHLaserSendersRotationAllowed(entity.isLshrotation());
        area.setVLaserReceiversRotationAllowed(entity.isLrvrotation());
        area.setHLaserReceiversRotationAllowed(entity.isLrhrotation());
        area.setAttractionRepulsionSpheresResizingAllowed(entity.isArspheresizing());
        area.setComponentInfoEnabled(entity.isComponentInfoEnabled());

        Location checkpointLocation = null;
        // A checkpoint is restored only if at least one of the five values is non-zero, so a saved
        // checkpoint at exactly 0, 0, 0 with zero pitch and yaw comes back as null. Example: X
        // 10.5 with everything else 0 still yields a Location.
        if (entity.getCheckpointX() != 0 || entity.getCheckpointY() != 0 || entity.getCheckpointZ() != 0 || entity.getCheckpointPitch() != 0 || entity.getCheckpointYaw() != 0) {
            // Bukkit's constructor takes yaw before pitch, the reverse of the getter order in the
            // condition above.
            checkpointLocation = new Location(world, entity.getCheckpointX(), entity.getCheckpointY(), entity.getCheckpointZ(), entity.getCheckpointYaw(), entity.getCheckpointPitch());
        }
        area.setAreaCheckpointLocation(checkpointLocation);
        // valueOf throws IllegalArgumentException for a name that matches no constant.
        final DetectionMode mode = DetectionMode.valueOf(entity.getMode());
        area.setVictoryDetectionMode(mode);

        area.setMinimumRange(entity.getMinRange());
        area.setMaximumRange(entity.getMaxRange());
        area.setTargetActivableComponentId(entity.getTargetActivableComponentId());
        area.setTargetActivableInverted(entity.isTargetActivableInverted());
        area.setMinConditionMetTicks(entity.getMinConditionMetTicks());
        area.setMinStateHoldTicks(entity.getMinStateHoldTicks());

        for (VictoryAreaEntity victoryAreaEntity : entity.getVictoryAreas()) {
            VictoryArea victoryArea = VictoryAreaMapper.toVictoryArea(area, victoryAreaEntity);
            area.addVictoryArea(victoryArea);
        }

        // Components whose mapping yields an empty Optional are skipped rather than failing the
        // load.
        for (ComponentEntity componentEntity : entity.getComponents()) {
            final Optional<IComponent> component = ComponentMapper.toComponent(area, componentEntity);

            component.ifPresent(area::addComponent);
        }

        return area;
    }
}
