/*
 * Placement kinds: an area or a block region.
 */
package eu.jaltano.multilevelrace;

public enum PlacementType {
    AREA,
    BLOCK_REGION
}
