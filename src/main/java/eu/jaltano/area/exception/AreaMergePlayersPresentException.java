package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when players are present in an area to be merged.
 */
public class AreaMergePlayersPresentException extends AbstractLasersException {

    /**
     * Carries only the message key, without a player count or names.
     */
    public AreaMergePlayersPresentException() {
        super("errors.area.merge.players_present");
    }
}
