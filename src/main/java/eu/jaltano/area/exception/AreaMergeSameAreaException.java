package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when the same area id is provided as both source and target.
 */
public class AreaMergeSameAreaException extends AbstractLasersException {

    /**
     * Carries only the message key; the duplicated id is not included.
     */
    public AreaMergeSameAreaException() {
        super("errors.area.merge.same_area");
    }
}
