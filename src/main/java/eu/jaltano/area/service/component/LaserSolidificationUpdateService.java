package eu.jaltano.area.service.component;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.common.temporaryblock.TemporaryBlockType;
import eu.jaltano.common.temporaryblock.service.TemporaryBlockService;
import eu.jaltano.component.IComponent;
import eu.jaltano.component.lasersolidifier.LaserSolidifier;

/**
 * Service responsible for laser solidification component updates.
 * Manages LaserSolidifier components that convert blocks to their solidified variant.
 */
public class LaserSolidificationUpdateService {
    
    /**
     * Lazily created without synchronization; getInstance() is expected on a single thread.
     */
    private static LaserSolidificationUpdateService INSTANCE = null;
    
    /**
     * Private constructor for singleton pattern
     */
    private LaserSolidificationUpdateService() {
        // Empty - singleton
    }
    
    /**
     * Get singleton instance
     * @return the singleton instance
     */
    public static LaserSolidificationUpdateService getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new LaserSolidificationUpdateService();
        }
        return INSTANCE;
    }
    
    /**
     * Update all laser solidifiers within a glass temporary block cycle.
     *
     * @param area the area containing the solidifiers to update
     */
    public void update(Area area) {
        int areaId = area.getAreaId();
        TemporaryBlockService tempService = TemporaryBlockService.getInstance();
        // Glass blocks refreshed while solidifiers update are collected within this cycle; finally
        // always ends it, even if an update throws.
        tempService.beginCycle(areaId, TemporaryBlockType.GLASS);
        try {
            for (IComponent component : area.getComponents()) {
                // Compared by type, then cast; the type tag must match the concrete
                // LaserSolidifier class or the cast fails.
                if (component.getComponentType() == ComponentType.LASER_SOLIDIFIER) {
                    ((LaserSolidifier) component).updateSolidifiedBlocks();
                }
            }
        } finally {
            tempService.endCycle(areaId, TemporaryBlockType.GLASS);
        }
    }
}
