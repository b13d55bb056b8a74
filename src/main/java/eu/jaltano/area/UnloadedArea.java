/*
 * Stands in for an area by its world UUID, id and bounding rectangle, so that bounds and overlap
 * checks work without building a full Area. A loaded Area can be attached to it, and isLoaded
 * reports whether one is. The min, max and center accessors read the rectangle's dimensions 0, 1
 * and 2 as X, Y and Z. They build Bukkit Locations by looking up the world on each call. The ids
 * of linked areas are kept alongside.
 */
package eu.jaltano.area;

import com.github.davidmoten.rtreemulti.geometry.Rectangle;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class UnloadedArea implements IArea {
    private UUID worldUUID;
    private Integer areaId;
    private Rectangle zone;
    private Area loadedArea;
    private Set<Integer> linkedAreasIds;

    public UnloadedArea(UUID worldUUID, int areaId, Rectangle zone) {
        this.worldUUID = worldUUID;
        this.areaId = areaId;
        this.zone = zone;
        this.linkedAreasIds = new HashSet<>();


        // A null loadedArea is what isLoaded reads as not loaded, so setLoadedArea(null) returns
        // the area to that state.
        this.loadedArea = null; // Explicit: area is not loaded by default
    }

    public void setLinkedAreasIds(Set<Integer> linkedAreasIds) {
        // Stores the given set itself, so later changes made by the caller to that set show up
        // here.
        this.linkedAreasIds = linkedAreasIds;
    }

    public Set<Integer> getLinkedAreasIds() {
        return linkedAreasIds;
    }

    public void setRectangle(Location min, Location max) {
        // Builds the rectangle from the two locations in X, Y, Z order and ignores their worlds;
        // worldUUID is left unchanged.
        this.zone = Rectangle.create(new double[]{min.getX(), min.getY(), min.getZ()}, new double[]{max.getX(), max.getY(), max.getZ()});
    }

    @Override
    public Rectangle getRectangle() {
        return zone;
    }

    public void setRectangle(Rectangle zone) {
        this.zone = zone;
    }

    public Area getLoadedArea() {
        return loadedArea;
    }

    public void setLoadedArea(Area loadedArea) {
        this.loadedArea = loadedArea;
    }

    public boolean isLoaded() {
        return loadedArea != null;
    }

    @Override
    public UUID getWorldUUID() {
        return worldUUID;
    }

    @Override
    public Integer getAreaId() {
        return areaId;
    }

    @Override
    public boolean intersects(IArea o) {
        // Overlap is checked on the rectangles alone; only the very same instance is excluded.
        return o != this && zone.intersects(o.getRectangle());
    }

    @Override
    public double getMinX() {
        return zone.min(0);
    }

    @Override
    public double getMinY() {
        return zone.min(1);
    }

    @Override
    public double getMinZ() {
        return zone.min(2);
    }

    @Override
    public double getMaxX() {
        return zone.max(0);
    }

    @Override
    public double getMaxY() {
        return zone.max(1);
    }

    @Override
    public double getMaxZ() {
        return zone.max(2);
    }

    @Override
    public Optional<Location> getMinLocation() {
        // The world is looked up by UUID on each call. When Bukkit has no world with that UUID, an
        // empty Optional comes back instead of a Location.
        World world = Bukkit.getWorld(worldUUID);
        if (world == null) {
            return Optional.empty();
        }
        return Optional.of(new Location(world, getMinX(), getMinY(), getMinZ()));
    }

    @Override
    public Optional<Location> getMaxLocation() {
        World world = Bukkit.getWorld(worldUUID);
        if (world == null) {
            return Optional.empty();
        }
        return Optional.of(new Location(world, getMaxX(), getMaxY(), getMaxZ()));
    }

    @Override
    public Location getAreaCenterLocation() {
        // Each center coordinate is the midpoint of its axis. For example, min X 0 and max X 10
        // gives 5.
        double centerX = (getMinX() + getMaxX()) / 2;
        double centerY = (getMinY() + getMaxY()) / 2;
        double centerZ = (getMinZ() + getMaxZ()) / 2;
        // The world comes from the same lookup as the min and max accessors, but it goes into the
        // Location as returned, with no Optional around it.
        World world = Bukkit.getWorld(worldUUID);
        return new Location(world, centerX, centerY, centerZ);
    }
}
