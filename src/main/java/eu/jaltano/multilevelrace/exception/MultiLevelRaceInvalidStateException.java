/*
 * Exception for an action refused in the build's current state; the message gets the build name
 * plus the names of the expected and actual states.
 */
package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.multilevelrace.BuildState;

/**
 * The requested action is incompatible with the build's current {@link BuildState}.
 */
public class MultiLevelRaceInvalidStateException extends AbstractLasersException {
    public MultiLevelRaceInvalidStateException(String buildName,
                                               BuildState expected,
                                               BuildState actual) {
        // Passing a null state makes the name() call throw NullPointerException.
        super("race.error.invalid_state", buildName, expected.name(), actual.name());
    }
}
