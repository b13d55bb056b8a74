package eu.jaltano.area.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * Id, world and bounds of an area row, with the ids of the areas linked to it (a lock in one, its key
 * chest in the other); enough to place the area in the R-tree without loading it.
 */
public class UnloadedAreaEntityView {

    /** Id of the area */
    private int id;
    /** Name of the area's world */
    private String world;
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
    /** Ids of the areas linked to this one */
    private final Set<Integer> linkedAreas = new HashSet<>();

    /**
     * @return id of the area
     */
    public int getId() {
        return id;
    }

    /**
     * @param id id of the area
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return name of the area's world
     */
    public String getWorld() {
        return world;
    }

    /**
     * @param world name of the area's world
     */
    public void setWorld(String world) {
        this.world = world;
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

    /**
     * @return ids of the areas linked to this one
     */
    public Set<Integer> getLinkedAreas() {
        return linkedAreas;
    }
}
