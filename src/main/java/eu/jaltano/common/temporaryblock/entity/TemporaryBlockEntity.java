/*
 * Mutable holder of one changed block's position, chunk and two block-type names, filled field by
 * field through its setters. The only link between chunkX, chunkZ and x, z is forDeletion, which
 * derives the chunk from the position; the setters accept any values.
 */
package eu.jaltano.common.temporaryblock.entity;

/**
 * One row of the temporary_blocks table: a block the plugin changed, with the block type it had
 * before and the one it was given.
 */
public class TemporaryBlockEntity {

    private String worldName;
    private int x;
    private int y;
    private int z;
    /**
     * Chunk coordinate of the block along x, that is x >> 4: x = 35 gives 2 and x = -1 gives -1.
     */
    private int chunkX;
    private int chunkZ;
    private String originalBlockType;
    private String appliedBlockType;

    /**
     * Until the setters run, both strings are null and every int is 0.
     */
    public TemporaryBlockEntity() {

    }

    /**
     * @return an entity holding only the position, enough to delete its row
     */
    public static TemporaryBlockEntity forDeletion(String worldName, int x, int y, int z) {
        TemporaryBlockEntity entity = new TemporaryBlockEntity();
        entity.setWorldName(worldName);
        entity.setX(x);
        entity.setY(y);
        entity.setZ(z);
        // The arithmetic shift floors toward negative infinity, so x = -1 lands in chunk -1, while
        // x / 16 would give 0.
        entity.setChunkX(x >> 4);
        entity.setChunkZ(z >> 4);
        return entity;
    }

    public String getWorldName() {
        return worldName;
    }

    public void setWorldName(String worldName) {
        this.worldName = worldName;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getChunkX() {
        return chunkX;
    }

    public void setChunkX(int chunkX) {
        this.chunkX = chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }

    public void setChunkZ(int chunkZ) {
        this.chunkZ = chunkZ;
    }

    public String getOriginalBlockType() {
        return originalBlockType;
    }

    public void setOriginalBlockType(String originalBlockType) {
        this.originalBlockType = originalBlockType;
    }

    public String getAppliedBlockType() {
        return appliedBlockType;
    }

    public void setAppliedBlockType(String appliedBlockType) {
        this.appliedBlockType = appliedBlockType;
    }
}
