package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.multilevelrace.layout.FootprintConflict;
import eu.jaltano.multilevelrace.layout.FootprintValidationResult;

/**
 * A footprint collides with at least one other footprint of the build.
 */
public class MultiLevelRaceFootprintConflictException extends AbstractLasersException {

    private final String buildName;
    private final FootprintValidationResult.Conflict conflict;

    /**
     * Precondition: the conflict list must hold at least one entry, or building the message throws
     * IndexOutOfBoundsException.
     */
    public MultiLevelRaceFootprintConflictException(String buildName,
                                                    FootprintValidationResult.Conflict conflict) {
        // The message shows the centre of the first colliding box ; the caller can
        // recover the full list via {@link #getConflict()} if it wants more granularity.
        super(
            "race.error.footprint_conflict",
            buildName,
            firstSampleX(conflict),
            firstSampleY(conflict),
            firstSampleZ(conflict)
        );
        this.buildName = buildName;
        this.conflict = conflict;
    }

    public String getBuildName() {
        return buildName;
    }

    public FootprintValidationResult.Conflict getConflict() {
        return conflict;
    }

    /**
     * Midpoint of the first colliding box on X, using integer division that truncates toward zero.
     * For example, x1 = 10 and x2 = 15 give 12, and x1 = -3 and x2 = 0 give -1.
     */
    private static int firstSampleX(FootprintValidationResult.Conflict conflict) {
        FootprintConflict first = conflict.conflicts().get(0);
        return (first.colliding().x1() + first.colliding().x2()) / 2;
    }

    /**
     * Midpoint on Y, with the same truncating integer division as on X.
     */
    private static int firstSampleY(FootprintValidationResult.Conflict conflict) {
        FootprintConflict first = conflict.conflicts().get(0);
        return (first.colliding().y1() + first.colliding().y2()) / 2;
    }

    /**
     * Midpoint on Z, with the same truncating integer division as on X.
     */
    private static int firstSampleZ(FootprintValidationResult.Conflict conflict) {
        FootprintConflict first = conflict.conflicts().get(0);
        return (first.colliding().z1() + first.colliding().z2()) / 2;
    }
}
