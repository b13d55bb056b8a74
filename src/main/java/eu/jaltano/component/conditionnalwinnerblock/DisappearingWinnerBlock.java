package eu.jaltano.component.conditionnalwinnerblock;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.conditionnalwinnerblock.exception.InvalidBlockCaptureException;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * Disappearing winner block: the block captured where the component stands is air while the
 * condition is met and shows otherwise.
 */
public final class DisappearingWinnerBlock extends AppearingWinnerBlock {

    /**
     * Loads a disappearing winner block from storage.
     */
    public DisappearingWinnerBlock(Area area, int componentId, Location location, int min, int max,
                                   DetectionMode detectionMode, Material material, BlockData capturedBlockData) {
        super(area, componentId, location, ComponentType.DISAPPEARING_WINNER_BLOCK, min, max, detectionMode,
                material, capturedBlockData);
    }

    /**
     * Creates a disappearing winner block from the block standing at the location, and stores it.
     *
     * @throws InvalidBlockCaptureException if there is no block (air or a liquid) to capture
     */
    public DisappearingWinnerBlock(Area area, Location location) throws InvalidBlockCaptureException {
        super(area, location, ComponentType.DISAPPEARING_WINNER_BLOCK);
    }

    @Override
    protected boolean isBlockVisible() {
        return !isActivated();
    }
}
