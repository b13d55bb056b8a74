package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.no_areas_nearby with no arguments.
 */
public class NoAreaFoundNearbyException extends AbstractLasersException {

    public NoAreaFoundNearbyException() {
        super("errors.no_areas_nearby");
    }

}
