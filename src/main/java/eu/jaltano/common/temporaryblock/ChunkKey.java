package eu.jaltano.common.temporaryblock;

/**
 * Immutable key combining world name and chunk coordinates.
 * Used to uniquely identify which chunk a temporary block belongs to.
 */
public record ChunkKey(String worldName, int chunkX, int chunkZ) {}
