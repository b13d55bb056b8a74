// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.world.block;

/**
 * The block types the plug-in names.
 */
public final class BlockTypes {

    public static final BlockType AIR = new BlockType("minecraft:air");

    private BlockTypes() {
    }
}
