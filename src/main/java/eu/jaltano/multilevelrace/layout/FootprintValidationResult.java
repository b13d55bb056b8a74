package eu.jaltano.multilevelrace.layout;

import java.util.List;

/**
 * Sealed result of a footprint validation: either {@link Ok} or
 * {@link Conflict}.
 */
public sealed interface FootprintValidationResult {

    record Ok() implements FootprintValidationResult {
        /**
         * Shared instance; Ok carries no data, so all Ok results are equal regardless.
         */
        public static final Ok INSTANCE = new Ok();
    }

    record Conflict(Footprint raceFootprint, List<FootprintConflict> conflicts)
            implements FootprintValidationResult {
    }

    default boolean isOk() {
        // A Conflict is reported even if its conflicts list is empty; only the type decides.
        return this instanceof Ok;
    }
}
