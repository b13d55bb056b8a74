package eu.jaltano.area.entity;

/**
 * Part of a row that stores a box: its minimum and maximum corners, shared by the area rows and
 * the victory area rows.
 */
public abstract class ABoxEntity {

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
     * @return minimum x of the box
     */
    public double getMinX() {
        // Every corner reads 0.0 until its setter runs, since the fields are plain doubles with no
        // initial value.
        return minX;
    }

    /**
     * @param minX minimum x of the box
     */
    public void setMinX(double minX) {
        // Stored as given. No setter here checks that a minimum stays at or below its maximum, so
        // whoever writes the corners must order them.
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
