package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Refusal on reset when there is nothing to reset.
 */
public class MultiLevelRaceNothingToResetException extends AbstractLasersException {
    /**
     * This uses the draft reset error key, not a "race.error" key.
     */
    public MultiLevelRaceNothingToResetException(String buildName) {
        super("race.reset.draft.error", buildName);
    }
}
