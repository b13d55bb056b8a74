// Stand-in Paper server: a block, a view of one position of a world; reading or setting it goes to the world's map.
package standin.server;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.AnaloguePowerable;
import org.bukkit.block.data.BlockData;

/**
 * One block position of a {@link StandInWorld}. Blocks at the same place of the same world are equal. There is no
 * physics: setting a block changes that block only.
 */
public class StandInBlock implements Block {

    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.dataAt(x, y, z).getMaterial();
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    /**
     * The applyPhysics flag is ignored here; in Bukkit, passing true also updates the neighbouring
     * blocks.
     */
    @Override
    public void setType(Material type, boolean applyPhysics) {
        world.setDataAt(x, y, z, StandInBlockData.of(type));
    }

    @Override
    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    /**
     * The applyPhysics flag is ignored here as well; no neighbour is updated, whatever is passed.
     */
    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setDataAt(x, y, z, (StandInBlockData) data.clone());
    }

    @Override
    public BlockData getBlockData() {
        return world.dataAt(x, y, z).clone();
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public BlockState getState() {
        return new StandInBlockState(this, world.dataAt(x, y, z).clone());
    }

    /**
     * @return true if a neighbour gives power: a redstone block, redstone wire or another block with power above 0,
     * or a powered button or lever
     */
    @Override
    public boolean isBlockPowered() {
        for (BlockFace face : BlockFace.values()) {
            StandInBlockData data = world.dataAt(x + face.getDirection().getBlockX(),
                    y + face.getDirection().getBlockY(), z + face.getDirection().getBlockZ());
            if (data.getMaterial().name().equals("REDSTONE_BLOCK") || "true".equals(data.state("powered"))
                    || data instanceof AnaloguePowerable powerable && powerable.getPower() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if this block or a neighbour is powered
     */
    @Override
    public boolean isBlockIndirectlyPowered() {
        if (isBlockPowered()) {
            return true;
        }
        for (BlockFace face : BlockFace.values()) {
            if (getRelative(face).isBlockPowered()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    @Override
    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getDirection().getBlockX() * distance, face.getDirection().getBlockY() * distance,
                face.getDirection().getBlockZ() * distance);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    /**
     * @return the face of this block that touches the other, or null if they do not touch
     */
    @Override
    public BlockFace getFace(Block block) {
        for (BlockFace face : BlockFace.values()) {
            if (getRelative(face).equals(block)) {
                return face;
            }
        }
        return null;
    }

    /**
     * @return true for a block that does not stop entities (air, liquids, plants, buttons, wire...)
     */
    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.LAVA;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlock other && world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "StandInBlock{" + world.getName() + " " + x + " " + y + " " + z + " " + getBlockData() + "}";
    }
}
