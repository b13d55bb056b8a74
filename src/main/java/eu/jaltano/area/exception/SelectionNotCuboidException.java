package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.selection_not_cuboid with no arguments.
 */
public class SelectionNotCuboidException extends AbstractLasersException {

    public SelectionNotCuboidException() {
        super("errors.selection_not_cuboid");
    }
}
