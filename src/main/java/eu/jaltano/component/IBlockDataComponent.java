package eu.jaltano.component;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * Représente un composant possédant des block data
 */
public interface IBlockDataComponent extends IMaterialComponent {

    /**
     * Returns the capture block's BlockData.
     *
     * @return the capture block's BlockData.
     */
    public BlockData getCapturedBlockData();

    /**
     * Sets the capture block's BlockData.
     *
     * @param capturedBlockData capture block BlockData to set.
     */
    public void setCapturedBlockData(BlockData capturedBlockData);

    /**
     * Sets the new capture block and its BlockData.
     *
     * @param capturedBlockMat  capture block material to set.
     * @param capturedBlockData capture block data to set.
     */
    public void setCapturedBlock(Material capturedBlockMat, BlockData capturedBlockData);
}
