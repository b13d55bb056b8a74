/*
 * Lists the three outcomes a reflection test can report: no intersection, an orthogonal hit, or a
 * reflected beam.
 */
package eu.jaltano.laser;

public enum ReflectionResultType {
    NO_INTERSECTION,
    ORTHOGONAL,
    REFLECTED
}
