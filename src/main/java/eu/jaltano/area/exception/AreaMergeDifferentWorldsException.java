package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when the two areas to be merged live in different worlds.
 */
public class AreaMergeDifferentWorldsException extends AbstractLasersException {

    /**
     * Carries only the message key, without naming either world.
     */
    public AreaMergeDifferentWorldsException() {
        super("errors.area.merge.different_worlds");
    }
}
