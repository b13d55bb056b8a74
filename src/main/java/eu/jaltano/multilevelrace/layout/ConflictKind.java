package eu.jaltano.multilevelrace.layout;

/**
 * Kind of collision found while validating a Race footprint.
 */
public enum ConflictKind {
    /** Collision with an existing area. */
    EXISTING_AREA,
    /** Collision with another Build. */
    OTHER_BUILD,
    /** Overlap within the same Build. */
    SELF_OVERLAP
}
