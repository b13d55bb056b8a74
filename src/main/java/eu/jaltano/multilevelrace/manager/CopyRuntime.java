package eu.jaltano.multilevelrace.manager;

import eu.jaltano.multilevelrace.layout.Footprint;

/**
 * Per-copy runtime footprints cached in memory.
 *
 * <p>Built from the {@link eu.jaltano.multilevelrace.repository.RaceBuildPlacementRepository}
 * placements of subtype {@link eu.jaltano.multilevelrace.PlacementSubtype}
 * {@code SAS_DOOR}, {@code SAS_DETECTION_BOX} and {@code COPY_REGION}.</p>
 *
 * @param copyIndex              the 0-based copy index
 * @param sasDoor                the SAS door footprint
 * @param sasDetectionBox        the SAS detection-box footprint
 * @param copyRegion             the copy region footprint
 */
public record CopyRuntime(
        int copyIndex,
        Footprint sasDoor,
        Footprint sasDetectionBox,
        Footprint copyRegion) {
}
