// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.world.block;

/**
 * A block type with its states.
 */
public final class BlockState {

    private final BlockType type;

    BlockState(BlockType type) {
        this.type = type;
    }

    /**
     * @return the block with these states
     */
    public BaseBlock toBaseBlock() {
        return new BaseBlock(type.getId());
    }
}
