package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * A race build name collides with an existing build.
 */
public class MultiLevelRaceBuildNameExistsException extends AbstractLasersException {
    /**
     * The colliding build name is the only argument of the "race.error.name_exists" message.
     */
    public MultiLevelRaceBuildNameExistsException(String buildName) {
        super("race.error.name_exists", buildName);
    }
}
