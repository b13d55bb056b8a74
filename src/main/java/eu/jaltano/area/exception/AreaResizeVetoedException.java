package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.area.resize.vetoed, with the given reason as its sole
 * argument.
 */
public class AreaResizeVetoedException extends AbstractLasersException {

    public AreaResizeVetoedException(String reason) {
        super("errors.area.resize.vetoed", reason);
    }
}
