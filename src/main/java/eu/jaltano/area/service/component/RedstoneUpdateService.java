package eu.jaltano.area.service.component;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.cubedistributor.CubeCreationButton;
import eu.jaltano.component.elevator.ElevatorCallButton;
import eu.jaltano.component.lasersender.LaserSender;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;
import eu.jaltano.component.redstonesensor.RedstoneSensor;

import org.bukkit.block.Block;

/**
 * Service responsible for Redstone-related component updates.
 * Manages LaserSender detection modes, RedstoneSensors (indirect Redstone receivers) and LaserSolidifiers
 */
public class RedstoneUpdateService {

    /**
     * Singleton pattern for RedstoneUpdateService
     */
    private static RedstoneUpdateService INSTANCE = null;

    /**
     * Redstone update service updating for an area
     *
     * @param area the area containing the components to update
     */
    public void update(Area area) {
        // Single step for now; all redstone-driven components are handled in one pass over the
        // area.
        updateRedstoneReceivers(area);
    }

    /**
     * Prevent external instantiation - singleton pattern
     */
    private RedstoneUpdateService() {
        // Empty - singleton
    }

    /**
     * Get singleton instance
     *
     * @return the singleton instance of the service
     */
    public static RedstoneUpdateService getInstance() {
        // Lazily created without synchronization; getInstance() is expected on a single thread.
        if (null == INSTANCE) {
            INSTANCE = new RedstoneUpdateService();
        }
        return INSTANCE;
    }

    /**
     * Update all redstone receivers for this zone. This detects laser senders,
     * redstone sensors, solidifiers, elevator call buttons, and cube creation
     * buttons in Redstone mode/components and activates them if they are
     * indirectly or directly powered by redstone.
     *
     * @param area the area containing receivers to update
     */
    private void updateRedstoneReceivers(Area area) {
        for (IComponent component : area.getComponents()) {
            ComponentType type = component.getComponentType();
            // Each type is cast after a type check; the type tag must match the concrete class or
            // the cast fails.
            if (type.equals(ComponentType.LASER_SENDER)) {
                LaserSender laserSender = (LaserSender) component;
                // Senders in any other detection mode keep their powered state untouched.
                if (laserSender.getDetectionMode() != DetectionMode.DETECTION_REDSTONE) {
                    continue;
                }
                Block block = laserSender.getComponentLocation().getBlock();
                // Powered counts both direct power and indirect power from neighbouring blocks.
                laserSender.setPowered(block.isBlockIndirectlyPowered() || block.isBlockPowered());
            } else if (type.equals(ComponentType.REDSTONE_SENSOR)) {
                RedstoneSensor redstoneSensor = (RedstoneSensor) component;
                // Sensors always track their own block's redstone state, whatever their detection mode.
                Block block = redstoneSensor.getComponentLocation().getBlock();
                redstoneSensor.setPowered(block.isBlockIndirectlyPowered() || block.isBlockPowered());
            } else if (type.equals(ComponentType.LASER_SOLIDIFIER)) {
                LaserSolidifier laserSolidifier = (LaserSolidifier) component;
                // Solidifiers outside redstone detection mode keep their powered state untouched.
                if (laserSolidifier.getDetectionMode() != DetectionMode.DETECTION_REDSTONE) {
                    continue;
                }
                Block block = laserSolidifier.getComponentLocation().getBlock();
                // Same direct-or-indirect power rule as for laser senders.
                laserSolidifier.setPowered(block.isBlockIndirectlyPowered() || block.isBlockPowered());
            } else if (type.equals(ComponentType.CALL_BUTTON)) {
                ((ElevatorCallButton) component).onRedstoneTick();
            } else if (type
                    .equals(ComponentType.CUBE_CREATION_BUTTON)) {
                ((CubeCreationButton) component).onRedstoneTick();
            }
        }
    }
}
