// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.world.block;

/**
 * A kind of block, by its namespaced id.
 */
public final class BlockType {

    private final String id;

    BlockType(String id) {
        this.id = id;
    }

    /**
     * @return the namespaced id, for example {@code minecraft:air}
     */
    public String getId() {
        return id;
    }

    /**
     * @return the type with its default states
     */
    public BlockState getDefaultState() {
        return new BlockState(this);
    }
}
