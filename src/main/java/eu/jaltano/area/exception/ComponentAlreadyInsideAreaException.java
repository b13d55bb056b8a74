package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.component_already_inside_area, passing no further arguments.
 */
public class ComponentAlreadyInsideAreaException extends AbstractLasersException {

    public ComponentAlreadyInsideAreaException() {
        super("errors.component_already_inside_area");
    }
}
