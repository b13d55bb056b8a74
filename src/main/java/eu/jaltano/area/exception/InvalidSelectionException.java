package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.invalid_selection with no arguments.
 */
public class InvalidSelectionException extends AbstractLasersException {

    public InvalidSelectionException() {
        super("errors.invalid_selection");
    }
}
