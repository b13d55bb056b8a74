// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.world.block;

import java.util.Locale;
import java.util.Objects;

/**
 * A block with its states, kept as the server's block data string (for example
 * {@code minecraft:oak_stairs[facing=north]}).
 */
public final class BaseBlock {

    private final String state;

    public BaseBlock(String state) {
        this.state = Objects.requireNonNull(state, "state");
    }

    /**
     * @return the block data string
     */
    public String getAsString() {
        return state;
    }

    /**
     * @return whether the block is one of the air blocks
     */
    public boolean isAir() {
        String id = state.toLowerCase(Locale.ROOT);
        int states = id.indexOf('[');
        if (states >= 0) {
            id = id.substring(0, states);
        }
        if (id.startsWith("minecraft:")) {
            id = id.substring("minecraft:".length());
        }
        return id.equals("air") || id.equals("cave_air") || id.equals("void_air");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BaseBlock other && state.equals(other.state);
    }

    @Override
    public int hashCode() {
        return state.hashCode();
    }

    @Override
    public String toString() {
        return state;
    }
}
