package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Mutation refused because a run of the build is currently in progress.
 */
public class MultiLevelRaceEditWhileRunningException extends AbstractLasersException {
    /**
     * The build name is the only argument of the "race.error.edit_while_running" message.
     */
    public MultiLevelRaceEditWhileRunningException(String buildName) {
        super("race.error.edit_while_running", buildName);
    }
}
