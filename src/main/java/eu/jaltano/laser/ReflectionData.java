package eu.jaltano.laser;

import eu.jaltano.component.Direction;

import java.util.Objects;

import org.bukkit.Location;

/**
 * Key and value of an area's blocks reflection cache. As a key: where a particle step starts and
 * its direction (this gives the mirror block it enters). As a value: what happens on that block,
 * the point where the beam meets it and the direction it leaves with.
 */
public final class ReflectionData {

    private final Location location;
    private final Direction direction;
    private final ReflectionResultType resultType;

    /**
     * Creates a cache key.
     *
     * @param location  where the particle step starts.
     * @param direction the particle's direction.
     */
    public ReflectionData(Location location, Direction direction) {
        // A key's result type is null, and equals compares it, so a key and a cached value are
        // never equal.
        this(location, direction, null);
    }

    /**
     * Creates a cache value.
     *
     * @param location   the point where the beam meets the block.
     * @param direction  the direction the beam leaves with.
     * @param resultType what happens on the block.
     */
    public ReflectionData(Location location, Direction direction, ReflectionResultType resultType) {
        // Copies, because a particle's location is later moved in place. Without them, a stored
        // key or value would change inside the cache.
        this.location = location.clone();
        this.direction = direction.clone();
        this.resultType = resultType;
    }

    /**
     * @return a copy of the location.
     */
    public Location getLocation() {
        return location.clone();
    }

    /**
     * @return a copy of the direction.
     */
    public Direction getDirection() {
        return direction.clone();
    }

    /**
     * @return what happens on the block (null for a key).
     */
    public ReflectionResultType getResultType() {
        return resultType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ReflectionData other)) {
            return false;
        }
        // Bukkit Location equality also compares the world, yaw and pitch, so a cache hit needs an
        // exact match of them all.
        return location.equals(other.location)
                && direction.equals(other.direction)
                && resultType == other.resultType;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, as a hash key requires.
        return Objects.hash(location, direction, resultType);
    }
}
