package eu.jaltano.area.entitydisplay;

import java.util.UUID;

import org.bukkit.Location;

/**
 * A box of whole blocks in one world, given by the block coordinates of its min and max corners.
 */
public class BlockAxisAlignedArea extends AAxisAlignedArea {

    private final UUID worldUUID;
    private final int xMin;
    private final int yMin;
    private final int zMin;
    private final int xMax;
    private final int yMax;
    private final int zMax;

    /**
     * Builds the box from block coordinates, taken as given.
     *
     * @param worldUUID the UID of the world
     * @param xMin      minimum block x
     * @param yMin      minimum block y
     * @param zMin      minimum block z
     * @param xMax      maximum block x
     * @param yMax      maximum block y
     * @param zMax      maximum block z
     */
    public BlockAxisAlignedArea(UUID worldUUID, int xMin, int yMin, int zMin, int xMax, int yMax, int zMax) {
        // Nothing is reordered or checked here, so callers must pass the smaller value of each
        // axis as the min.
        this.worldUUID = worldUUID;
        this.xMin = xMin;
        this.yMin = yMin;
        this.zMin = zMin;
        this.xMax = xMax;
        this.yMax = yMax;
        this.zMax = zMax;
    }

    /**
     * Builds the box from the blocks of a min and a max corner, in the min corner's world.
     *
     * @param min the minimum corner
     * @param max the maximum corner
     */
    public BlockAxisAlignedArea(Location min, Location max) {
        // getBlockX and the others floor, so x = -0.5 gives block -1. The world is taken from min
        // only; the world of max is not used.
        this(min.getWorld().getUID(), min.getBlockX(), min.getBlockY(), min.getBlockZ(),
                max.getBlockX(), max.getBlockY(), max.getBlockZ());
    }

    @Override
    public UUID getWorldUUID() {
        return worldUUID;
    }

    @Override
    public int getXMin() {
        return xMin;
    }

    @Override
    public int getYMin() {
        return yMin;
    }

    @Override
    public int getZMin() {
        return zMin;
    }

    @Override
    public int getXMax() {
        return xMax;
    }

    @Override
    public int getYMax() {
        return yMax;
    }

    @Override
    public int getZMax() {
        return zMax;
    }
}
