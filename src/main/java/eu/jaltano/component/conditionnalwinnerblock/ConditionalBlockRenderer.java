package eu.jaltano.component.conditionnalwinnerblock;

import eu.jaltano.component.portal.PortalManager;
import eu.jaltano.component.portal.PortalSurfaceValidator;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

/**
 * Applies the visual state change of a ConditionalWinnerBlock to a block in the world.
 */
public final class ConditionalBlockRenderer {

    private ConditionalBlockRenderer() {
    }

    /**
     * Updates the block's state: restores the captured block data (or the material if none was captured) when
     * visible, or replaces with AIR.
     * If the new state is not a valid portal-surface material, removes any portal covering the block.
     */
    public static void render(Block block, boolean visible, Material material, BlockData capturedBlockData) {
        // Captured block data takes priority over the bare material, so orientation and other
        // block properties are restored along with the type.
        if (visible) {
            if (capturedBlockData != null) {
                block.setBlockData(capturedBlockData, true);
            } else {
                block.setType(material);
            }
        } else {
            block.setType(Material.AIR);
        }
        // The state update runs after either branch so the change is pushed to the world.
        block.getState().update();
        // After the change, AIR or any non-surface material can no longer hold a portal, so any
        // portal covering the block is removed to avoid leaving it floating.
        if (!PortalSurfaceValidator.isAnySurfaceMaterial(block.getType())) {
            PortalManager.getInstance().removePortalsCoveringBlock(block.getLocation());
        }
    }
}
