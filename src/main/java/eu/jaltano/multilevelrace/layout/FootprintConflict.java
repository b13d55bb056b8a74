package eu.jaltano.multilevelrace.layout;

/**
 * A single collision found while validating a Race footprint.
 *
 * @param colliding the footprint that collides
 */
public record FootprintConflict(ConflictKind kind, String identifier, Footprint colliding) {
}
