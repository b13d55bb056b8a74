/*
 * Exception built from the key errors.area_cross_worlds with no arguments.
 */
package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class AreaCrossWorldsException extends AbstractLasersException {

    public AreaCrossWorldsException() {
        super("errors.area_cross_worlds");
    }
}
