package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;
import eu.jaltano.multilevelrace.BuildState;

/**
 * Wand usage while the build is in a state that does not allow it.
 */
public class MultiLevelRaceWandWrongStateException extends AbstractLasersException {
    /**
     * The current state's name is passed as the second message argument.
     */
    public MultiLevelRaceWandWrongStateException(String buildName, BuildState actual) {
        super("race.wand.error.wrong_state", buildName, actual.name());
    }
}
