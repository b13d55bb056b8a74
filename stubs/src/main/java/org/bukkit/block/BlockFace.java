// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.block;

/**
 * The six faces of a block.
 */
public enum BlockFace {
    /**
     * Only the six faces here; Bukkit's enum also has the diagonal faces and SELF.
     */
    NORTH,
    EAST,
    SOUTH,
    WEST,
    UP,
    DOWN;

    /**
     * @return the unit vector pointing out of this face
     */
    public org.bukkit.util.Vector getDirection() {
        switch (this) {
            case NORTH:
                return new org.bukkit.util.Vector(0, 0, -1);
            case EAST:
                return new org.bukkit.util.Vector(1, 0, 0);
            case SOUTH:
                return new org.bukkit.util.Vector(0, 0, 1);
            case WEST:
                return new org.bukkit.util.Vector(-1, 0, 0);
            case UP:
                return new org.bukkit.util.Vector(0, 1, 0);
            case DOWN:
                return new org.bukkit.util.Vector(0, -1, 0);
            default:
                return new org.bukkit.util.Vector(0, 0, 0);
        }
    }

    /**
     * @return the face on the other side
     */
    public BlockFace getOppositeFace() {
        switch (this) {
            case NORTH:
                return SOUTH;
            case EAST:
                return WEST;
            case SOUTH:
                return NORTH;
            case WEST:
                return EAST;
            case UP:
                return DOWN;
            case DOWN:
                return UP;
            default:
                return this;
        }
    }
}
