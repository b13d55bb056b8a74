package eu.jaltano.area;

/**
 * The face of an area moved by a resize: DOWN, WEST and NORTH move the minimum bound, UP, EAST and
 * SOUTH the maximum bound, ALL moves the six faces.
 */
public enum CardinalDirection {
    /**
     * ALL is the only constant that moves more than one face.
     */
    ALL,
    UP,
    DOWN,
    NORTH,
    SOUTH,
    EAST,
    WEST
}
