package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * A race build name is not valid.
 */
public class MultiLevelRaceBuildNameInvalidException extends AbstractLasersException {
    /**
     * The rejected name is passed as is to the "race.error.name_invalid" message.
     */
    public MultiLevelRaceBuildNameInvalidException(String buildName) {
        super("race.error.name_invalid", buildName);
    }
}
