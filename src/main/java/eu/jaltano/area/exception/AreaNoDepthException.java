package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception thrown when an area depth is not set.
 *
 */
public class AreaNoDepthException extends AbstractLasersException {

    /**
     * Constructs an AreaNoDepthException.
     */
    public AreaNoDepthException() {
        // Passes a translation key, not display text, to the base exception.
        super("errors.area_has_no_depth");
    }
}
