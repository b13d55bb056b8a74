package eu.jaltano.area.entity;

/**
 * Row of the victoryareas table: one box of an area's victory areas.
 */
public class VictoryAreaEntity {

    /** Id of the area the box belongs to */
    private int areaId;
    /** Minimum x of the box */
    private double minX;
    /** Minimum y of the box */
    private double minY;
    /** Minimum z of the box */
    private double minZ;
    /** Maximum x of the box */
    private double maxX;
    /** Maximum y of the box */
    private double maxY;
    /** Maximum z of the box */
    private double maxZ;

    /**
     * @return id of the area the box belongs to
     */
    public int getAreaId() {
        return areaId;
    }

    /**
     * @param areaId id of the area the box belongs to
     */
    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    /**
     * @return minimum x of the box
     */
    public double getMinX() {
        return minX;
    }

    /**
     * @param minX minimum x of the box
     */
    public void setMinX(double minX) {
        this.minX = minX;
    }

    /**
     * @return minimum y of the box
     */
    public double getMinY() {
        return minY;
    }

    /**
     * @param minY minimum y of the box
     */
    public void setMinY(double minY) {
        this.minY = minY;
    }

    /**
     * @return minimum z of the box
     */
    public double getMinZ() {
        return minZ;
    }

    /**
     * @param minZ minimum z of the box
     */
    public void setMinZ(double minZ) {
        this.minZ = minZ;
    }

    /**
     * @return maximum x of the box
     */
    public double getMaxX() {
        return maxX;
    }

    /**
     * @param maxX maximum x of the box
     */
    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    /**
     * @return maximum y of the box
     */
    public double getMaxY() {
        return maxY;
    }

    /**
     * @param maxY maximum y of the box
     */
    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    /**
     * @return maximum z of the box
     */
    public double getMaxZ() {
        return maxZ;
    }

    /**
     * @param maxZ maximum z of the box
     */
    public void setMaxZ(double maxZ) {
        this.maxZ = maxZ;
    }
}
