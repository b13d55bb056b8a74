package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.area.too_small_exception with no arguments.
 */
public class AreaTooSmallException extends AbstractLasersException {

    public AreaTooSmallException() {
        super("errors.area.too_small_exception");
    }
}
