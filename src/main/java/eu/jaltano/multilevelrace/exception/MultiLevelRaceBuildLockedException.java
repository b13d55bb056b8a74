package eu.jaltano.multilevelrace.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * A race build is held by another session.
 */
public class MultiLevelRaceBuildLockedException extends AbstractLasersException {
    /**
     * Passes the build name and the holder name to the "race.error.lock_busy" message, in that
     * order.
     */
    public MultiLevelRaceBuildLockedException(String buildName, String holderName) {
        super("race.error.lock_busy", buildName, holderName);
    }
}
