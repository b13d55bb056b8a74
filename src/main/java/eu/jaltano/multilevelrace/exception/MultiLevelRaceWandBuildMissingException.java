package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Wand does not target a known build.
 */
public class MultiLevelRaceWandBuildMissingException extends AbstractLasersException {
    /**
     * The build name is the only argument of the message.
     */
    public MultiLevelRaceWandBuildMissingException(String buildName) {
        super("race.wand.error.build_missing", buildName);
    }
}
