/*
 * Subtypes of a placement: spawn structure, door, detection box, copied region.
 */
package eu.jaltano.multilevelrace;

public enum PlacementSubtype {
    SPAWN_STRUCTURE,
    SAS_DOOR,
    SAS_DETECTION_BOX,
    COPY_REGION
}
