package eu.jaltano.multilevelrace.layout;

import java.util.List;

/**
 * Layout of a single Race copy: level placements, the sas detection box
 * of this copy, plus the {@link #copyRegion} footprint (see
 * {@link Footprint}) covered by the copy.
 */
public record CopyLayout(
        int copyIndex,
        List<LevelPlacement> levels,
        Footprint sasDetectionBox,
        Footprint copyRegion
) {
}
