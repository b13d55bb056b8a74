package eu.jaltano.common.temporaryblock;

import org.bukkit.Material;

/**
 * A block position with its original and applied block types.
 */
public record RestorationData(BlockPos blockPos, Material originalBlockType, Material appliedBlockType) {}
