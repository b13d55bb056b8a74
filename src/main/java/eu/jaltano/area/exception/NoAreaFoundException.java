package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.no_area_found, with no arguments.
 */
public class NoAreaFoundException extends AbstractLasersException {

    public NoAreaFoundException() {
        super("errors.no_area_found");
    }
}
