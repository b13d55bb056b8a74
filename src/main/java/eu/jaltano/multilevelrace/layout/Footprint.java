package eu.jaltano.multilevelrace.layout;

import java.util.UUID;

/**
 * Immutable box of whole blocks in one world. Both corners are inclusive and ordered, so
 * {@code x1 <= x2}, {@code y1 <= y2} and {@code z1 <= z2} always hold: a box from (0,0,0) to
 * (1,1,1) covers eight blocks.
 *
 * @param worldUuid the world the box lies in
 * @param x1        lowest block x
 * @param y1        lowest block y
 * @param z1        lowest block z
 * @param x2        highest block x
 * @param y2        highest block y
 * @param z2        highest block z
 */
public record Footprint(UUID worldUuid, int x1, int y1, int z1, int x2, int y2, int z2) {

    /**
     * Checks the invariants; use {@link #of} to build a box from corners given in any order.
     *
     * @throws IllegalArgumentException if the world is null or a min corner exceeds its max
     */
    public Footprint {
        // A record's compact constructor runs for every instance, so the results of of and
        // intersection are checked too.
        if (worldUuid == null) {
            throw new IllegalArgumentException("A footprint needs a world");
        }
        if (x1 > x2 || y1 > y2 || z1 > z2) {
            throw new IllegalArgumentException("Footprint corners out of order: (" + x1 + "," + y1 + ","
                    + z1 + ") > (" + x2 + "," + y2 + "," + z2 + ")");
        }
    }

    /**
     * Builds the box spanned by two opposite corners, given in any order (rows read back from the
     * database are not ordered).
     *
     * @return the box with its lowest corner first
     */
    public static Footprint of(UUID worldUuid, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Example: corners (5,0,3) and (1,2,0) give the box from (1,0,0) to (5,2,3).
        return new Footprint(worldUuid,
                Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
    }

    /**
     * Tells whether both boxes share at least one block. Boxes in different worlds never do, and
     * boxes that only touch side by side (x2 = 4 and x1 = 5) do not either.
     */
    public boolean intersects(Footprint other) {
        // Closed ranges overlap when each starts no later than the other ends: x 0..4 and x 4..9
        // share x = 4.
        return worldUuid.equals(other.worldUuid)
                && x1 <= other.x2 && other.x1 <= x2
                && y1 <= other.y2 && other.y1 <= y2
                && z1 <= other.z2 && other.z1 <= z2;
    }

    /**
     * Returns the blocks both boxes share.
     *
     * @throws IllegalArgumentException if the boxes do not {@link #intersects intersect}
     */
    public Footprint intersection(Footprint other) {
        // Checked first so that a disjoint pair fails with this message rather than the
        // constructor's corner-order message.
        if (!intersects(other)) {
            throw new IllegalArgumentException("Footprints " + this + " and " + other + " do not intersect");
        }
        // The result runs from the highest low corner to the lowest high corner: x 0..4 and x 2..9
        // give x 2..4.
        return new Footprint(worldUuid,
                Math.max(x1, other.x1), Math.max(y1, other.y1), Math.max(z1, other.z1),
                Math.min(x2, other.x2), Math.min(y2, other.y2), Math.min(z2, other.z2));
    }
}
