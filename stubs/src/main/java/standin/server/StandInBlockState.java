// Stand-in Paper server: a block state, a copy of a block's data that can be written back.
package standin.server;

import org.bukkit.block.BlockState;

/**
 * A snapshot of a block taken by {@link StandInBlock#getState()}.
 */
public class StandInBlockState implements BlockState {

    private final StandInBlock block;
    private final StandInBlockData data;

    StandInBlockState(StandInBlock block, StandInBlockData data) {
        this.block = block;
        this.data = data;
    }

    /**
     * Writes the snapshot back, unless the block's type changed since it was taken.
     *
     * @return true if the block was written
     */
    @Override
    public boolean update() {
        if (block.getType() != data.getMaterial()) {
            return false;
        }
        block.setBlockData(data);
        return true;
    }
}
