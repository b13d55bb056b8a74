package eu.jaltano.component.conditionnalwinnerblock;

import eu.jaltano.area.Area;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.DetectionMode;
import eu.jaltano.component.IBlockDataComponent;
import eu.jaltano.component.common.LaserReceptionResult;
import eu.jaltano.component.conditionnalwinnerblock.exception.InvalidBlockCaptureException;
import eu.jaltano.laser.LaserParticle;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Appearing winner block: the block captured where the component stands shows while the
 * condition is met and is air otherwise.
 */
public class AppearingWinnerBlock extends WinnerBlock implements IBlockDataComponent {

    /** Block shown when no material was stored. */
    private static final Material DEFAULT_MATERIAL = Material.STONE;

    private Material material;
    private BlockData capturedBlockData;

    /**
     * Loads an appearing winner block from storage.
     */
    public AppearingWinnerBlock(Area area, int componentId, Location location, int min, int max,
                                DetectionMode detectionMode, Material material, BlockData capturedBlockData) {
        this(area, componentId, location, ComponentType.APPEARING_WINNER_BLOCK, min, max, detectionMode,
                material, capturedBlockData);
    }

    /**
     * Creates an appearing winner block from the block standing at the location, and stores it.
     *
     * @throws InvalidBlockCaptureException if there is no block (air or a liquid) to capture
     */
    public AppearingWinnerBlock(Area area, Location location) throws InvalidBlockCaptureException {
        this(area, location, ComponentType.APPEARING_WINNER_BLOCK);
    }

    /**
     * Loads a winner block of the given type that shows or hides a captured block.
     */
    protected AppearingWinnerBlock(Area area, int componentId, Location location, ComponentType componentType,
                                   int min, int max, DetectionMode detectionMode, Material material,
                                   BlockData capturedBlockData) {
        super(area, componentId, location, componentType, min, max, detectionMode);
        this.capturedBlockData = capturedBlockData;
        if (material != null) {
            this.material = material;
        } else if (capturedBlockData != null) {
            this.material = capturedBlockData.getMaterial();
        } else {
            this.material = DEFAULT_MATERIAL;
        }
    }

    /**
     * Captures the block standing at the location and stores the new component.
     *
     * @throws InvalidBlockCaptureException if there is no block (air or a liquid) to capture
     */
    protected AppearingWinnerBlock(Area area, Location location, ComponentType componentType)
            throws InvalidBlockCaptureException {
        super(area, location, componentType);
        Block block = location.getBlock();
        if (block.getType().isAir() || block.isLiquid()) {
            throw new InvalidBlockCaptureException();
        }
        this.material = block.getType();
        this.capturedBlockData = block.getBlockData().clone();
        dbCreate();
    }

    /**
     * @return true if the captured block must be shown in the current state
     */
    protected boolean isBlockVisible() {
        return isActivated();
    }

    /**
     * Shows or hides the captured block (no redstone power).
     */
    @Override
    public void showOrUpdateComponent() {
        ConditionalBlockRenderer.render(componentLocation.getBlock(), isBlockVisible(), material, capturedBlockData);
    }

    /**
     * The captured block is put back when the component goes, whatever its state.
     */
    @Override
    public void deleteComponent() {
        ConditionalBlockRenderer.render(componentLocation.getBlock(), true, material, capturedBlockData);
        super.deleteComponent();
    }

    /**
     * Lasers cross the block while it is hidden and are handled like on any block otherwise.
     */
    @Override
    public LaserReceptionResult receiveLaser(LaserParticle laserParticle) {
        return new LaserReceptionResult(false, !isBlockVisible());
    }

    // ─── Captured block ─────────────────────────────────────────────────

    @Override
    public Material getMaterial() {
        return material;
    }

    /**
     * Replaces the block by the default state of another material.
     */
    @Override
    public void setMaterial(Material material) {
        setCapturedBlock(material, material.createBlockData());
    }

    @Override
    public BlockData getCapturedBlockData() {
        return capturedBlockData;
    }

    @Override
    public void setCapturedBlockData(BlockData capturedBlockData) {
        setCapturedBlock(capturedBlockData.getMaterial(), capturedBlockData);
    }

    @Override
    public void setCapturedBlock(Material capturedBlockMat, BlockData capturedBlockData) {
        this.material = capturedBlockMat;
        this.capturedBlockData = capturedBlockData;
        showOrUpdateComponent();
        dbUpdate();
    }
}
