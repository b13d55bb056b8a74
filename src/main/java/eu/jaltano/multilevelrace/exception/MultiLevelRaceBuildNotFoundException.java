package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * A race build name could not be resolved to a build.
 */
public class MultiLevelRaceBuildNotFoundException extends AbstractLasersException {
    /**
     * The unresolved name is the only argument of the "race.error.build_not_found" message.
     */
    public MultiLevelRaceBuildNotFoundException(String buildName) {
        super("race.error.build_not_found", buildName);
    }
}
