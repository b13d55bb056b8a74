package eu.jaltano.area.schematic;

import eu.jaltano.area.schematic.exception.SchematicInvalidException;

import java.util.Base64;

import org.bukkit.Location;

/**
 * A copied region: its blocks (as WorldEdit schematic bytes) and its areas with their components,
 * all placed relative to an origin block. Pasting puts the origin on the target block.
 */
public class Schematic {

    /**
     * Version of the file layout; files of another version are refused.
     */
    private static final int FORMAT_VERSION = 1;

    /**
     * Each schematic built here carries the current version; validate compares the value read from
     * a file against it.
     */
    private int formatVersion = FORMAT_VERSION;

    /**
     * The region's blocks: gzipped WorldEdit schematic bytes, in Base64.
     */
    private String blocks;

    /**
     * Corners of the copied region relative to the origin block.
     */
    private int regionMinDiffX;
    private int regionMinDiffY;
    private int regionMinDiffZ;
    private int regionMaxDiffX;
    private int regionMaxDiffY;
    private int regionMaxDiffZ;

    private AreasSchematic areasSchematic;

    /**
     * Key chests left out of the copy because their lock was not copied; not kept in files.
     */
    private transient int droppedCrossAreaKeyChestCount;

    /**
     * Used when a schematic file is read.
     */
    private Schematic() {
    }

    /**
     * @param blocks                        the gzipped WorldEdit schematic bytes of the region,
     *                                      whose origin is the region's minimum corner
     * @param origin                        the origin block
     * @param regionMin                     the minimum corner block of the region
     * @param regionMax                     the maximum corner block of the region
     * @param areasSchematic                the areas of the region
     * @param droppedCrossAreaKeyChestCount the key chests left out
     */
    public Schematic(byte[] blocks, Location origin, Location regionMin, Location regionMax, AreasSchematic areasSchematic,
            int droppedCrossAreaKeyChestCount) {
        // Base64 lets the binary block bytes sit in a text file; getBlocks reverses it.
        this.blocks = Base64.getEncoder().encodeToString(blocks);
        // Block coordinates, so fractional positions are floored first. Example: origin x 10.7 is
        // block 10, and a region min at block 8 gives regionMinDiffX -2.
        this.regionMinDiffX = regionMin.getBlockX() - origin.getBlockX();
        this.regionMinDiffY = regionMin.getBlockY() - origin.getBlockY();
        this.regionMinDiffZ = regionMin.getBlockZ() - origin.getBlockZ();
        this.regionMaxDiffX = regionMax.getBlockX() - origin.getBlockX();
        this.regionMaxDiffY = regionMax.getBlockY() - origin.getBlockY();
        this.regionMaxDiffZ = regionMax.getBlockZ() - origin.getBlockZ();
        this.areasSchematic = areasSchematic;
        this.droppedCrossAreaKeyChestCount = droppedCrossAreaKeyChestCount;
    }

    /**
     * @return the areas of the schematic
     */
    public AreasSchematic getAreasSchematic() {
        return areasSchematic;
    }

    /**
     * @return how many key chests were left out of the copy because their lock lies in an area
     * that was not copied (0 for a schematic read from a file)
     */
    public int getDroppedCrossAreaKeyChestCount() {
        return droppedCrossAreaKeyChestCount;
    }

    /**
     * @return the gzipped WorldEdit schematic bytes of the region
     * @throws SchematicInvalidException if they are missing or not Base64
     */
    public byte[] getBlocks() throws SchematicInvalidException {
        if (blocks == null) {
            // A null means the file had no blocks field.
            throw new SchematicInvalidException();
        }
        try {
            // Decoded on every call, giving a new array each time; non-Base64 text raises
            // IllegalArgumentException, which is turned into the schematic's own exception.
            return Base64.getDecoder().decode(blocks);
        } catch (IllegalArgumentException e) {
            throw new SchematicInvalidException();
        }
    }

    /**
     * @param origin the origin block where the schematic is placed
     * @return the minimum corner block of the region placed there
     */
    public Location getRegionMinLocation(Location origin) {
        // Example: regionMinDiffX -2 with the origin at x 200.5 (block 200) gives x 198.
        return new Location(origin.getWorld(), origin.getBlockX() + regionMinDiffX, origin.getBlockY() + regionMinDiffY,
                origin.getBlockZ() + regionMinDiffZ);
    }

    /**
     * @param origin the origin block where the schematic is placed
     * @return the maximum corner block of the region placed there
     */
    public Location getRegionMaxLocation(Location origin) {
        return new Location(origin.getWorld(), origin.getBlockX() + regionMaxDiffX, origin.getBlockY() + regionMaxDiffY,
                origin.getBlockZ() + regionMaxDiffZ);
    }

    /**
     * Checks a schematic read from a file.
     *
     * @throws SchematicInvalidException if it has another version, no blocks, no area list or an
     *                                   incomplete area
     */
    public void validate() throws SchematicInvalidException {
        // Called only for its checks; the decoded bytes are discarded.
        getBlocks();
        // Null area entries are refused before isComplete could be called on them, since the test
        // checks area == null first.
        if (formatVersion != FORMAT_VERSION || areasSchematic == null || areasSchematic.getAreaSchematicList() == null
                || areasSchematic.getAreaSchematicList().stream().anyMatch(area -> area == null || !area.isComplete())) {
            throw new SchematicInvalidException();
        }
    }
}
