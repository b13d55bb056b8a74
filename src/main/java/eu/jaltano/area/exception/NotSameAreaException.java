package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.not_same_area, with no arguments.
 */
public class NotSameAreaException extends AbstractLasersException {

    public NotSameAreaException() {
        super("errors.not_same_area");
    }
}
