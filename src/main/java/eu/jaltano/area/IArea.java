package eu.jaltano.area;

import com.github.davidmoten.rtreemulti.geometry.Rectangle;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;

/**
 * An area box in one world, loaded ({@link Area}) or not ({@link UnloadedArea}).
 */
public interface IArea {

    /**
     * @return the UID of the world the area lies in
     */
    UUID getWorldUUID();

    /**
     * @return the area id, null for an area not saved yet
     */
    Integer getAreaId();

    /**
     * @return the box of the area as a three-dimensional rectangle (x, y, z)
     */
    Rectangle getRectangle();

    /**
     * @param area the other area
     * @return true if the boxes of both areas share at least one point
     */
    boolean intersects(IArea area);

    /**
     * @return the minimum x of the box
     */
    double getMinX();

    /**
     * @return the minimum y of the box
     */
    double getMinY();

    /**
     * @return the minimum z of the box
     */
    double getMinZ();

    /**
     * @return the maximum x of the box
     */
    double getMaxX();

    /**
     * @return the maximum y of the box
     */
    double getMaxY();

    /**
     * @return the maximum z of the box
     */
    double getMaxZ();

    /**
     * @return the minimum corner, empty when the area's world is not loaded
     */
    Optional<Location> getMinLocation();

    /**
     * @return the maximum corner, empty when the area's world is not loaded
     */
    Optional<Location> getMaxLocation();

    /**
     * @return the centre of the box
     */
    Location getAreaCenterLocation();
}
