package eu.jaltano.area.schematic;

import java.util.ArrayList;
import java.util.List;

/**
 * The areas of a schematic, with the lowest corner of their bounds relative to the schematic's
 * origin.
 */
public class AreasSchematic {

    private List<AreaSchematic> areaSchematicList = new ArrayList<>();

    /**
     * Lowest corner of the areas (of the copied blocks when there is no area), relative to the
     * origin.
     */
    private double minDiffX;
    private double minDiffY;
    private double minDiffZ;

    /**
     * Used when a schematic file is read.
     */
    private AreasSchematic() {
    }

    /**
     * @param areaSchematicList the areas
     * @param minDiffX          lowest x of the areas relative to the origin
     * @param minDiffY          lowest y of the areas relative to the origin
     * @param minDiffZ          lowest z of the areas relative to the origin
     */
    public AreasSchematic(List<AreaSchematic> areaSchematicList, double minDiffX, double minDiffY, double minDiffZ) {
        // Copied, so later changes to the caller's list do not reach the schematic; the
        // AreaSchematic entries themselves are shared.
        this.areaSchematicList = new ArrayList<>(areaSchematicList);
        this.minDiffX = minDiffX;
        this.minDiffY = minDiffY;
        this.minDiffZ = minDiffZ;
    }

    /**
     * @return the areas
     */
    public List<AreaSchematic> getAreaSchematicList() {
        // Returned without copying, so changes through it alter this schematic; a file read
        // without the list gives null, which Schematic.validate refuses.
        return areaSchematicList;
    }

    public double getMinDiffX() {
        return minDiffX;
    }

    public double getMinDiffY() {
        return minDiffY;
    }

    public double getMinDiffZ() {
        return minDiffZ;
    }
}
