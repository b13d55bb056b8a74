package eu.jaltano.common.temporaryblock.mapper;

import eu.jaltano.common.temporaryblock.BlockPos;
import eu.jaltano.common.temporaryblock.RestorationData;
import eu.jaltano.common.temporaryblock.TemporaryBlockEntry;
import eu.jaltano.common.temporaryblock.entity.TemporaryBlockEntity;

import org.bukkit.Material;

/**
 * Mapper responsible for converting between in-memory runtime state and persisted
 * database entities for temporary blocks.
 * <p>
 * This is a static utility class with two public methods:
 * </p>
 * <ul>
 *   <li>{@link #toEntity(BlockPos, TemporaryBlockEntry)} — convert runtime objects to a DB entity for persistence</li>
 *   <li>{@link #fromEntity(TemporaryBlockEntity)} — convert a DB entity to {@link RestorationData} for restoring original blocks</li>
 * </ul>
 */
public class TemporaryBlockMapper {

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private TemporaryBlockMapper() {
    }

    /**
     * Converts a temporary block's runtime state to a persistence entity.
     * Chunk coordinates are derived from the block position (x >> 4, z >> 4).
     *
     * @param blockPos  the position key
     * @param entry     the materials entry for this position
     * @return a ready-to-persist TemporaryBlockEntity
     */
    public static TemporaryBlockEntity toEntity(BlockPos blockPos, TemporaryBlockEntry entry) {
        TemporaryBlockEntity entity = new TemporaryBlockEntity();
        entity.setWorldName(blockPos.worldName());
        entity.setX(blockPos.x());
        entity.setY(blockPos.y());
        entity.setZ(blockPos.z());
        // An arithmetic shift floors toward negative infinity, so negative coordinates land in the
        // right chunk: x = -1 gives chunk -1, x = 17 gives chunk 1, where dividing by 16 would
        // give 0 for -1.
        entity.setChunkX(blockPos.x() >> 4);
        entity.setChunkZ(blockPos.z() >> 4);
        // Materials are stored by enum name, so renaming a Material constant breaks reading of
        // rows already saved.
        entity.setOriginalBlockType(entry.getOriginalBlockType().name());
        entity.setAppliedBlockType(entry.getAppliedWorldMaterial().name());
        return entity;
    }

    /**
     * Converts a persistence entity to restoration data for restoring an original block state.
     *
     * @param entity the database-loaded entity
     * @return restoration data with parsed block coordinates and Materials
     */
    public static RestorationData fromEntity(TemporaryBlockEntity entity) {
        BlockPos blockPos = new BlockPos(entity.getWorldName(), entity.getX(), entity.getY(), entity.getZ());
        // valueOf throws IllegalArgumentException for a name that is not a current Material, so
        // one bad row aborts the conversion instead of being skipped.
        Material originalBlockType = Material.valueOf(entity.getOriginalBlockType());
        Material appliedBlockType = Material.valueOf(entity.getAppliedBlockType());
        return new RestorationData(blockPos, originalBlockType, appliedBlockType);
    }
}
