package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when an area cannot be merged right now because it is busy.
 */
public class AreaMergeAreaBusyException extends AbstractLasersException {

    /**
     * Carries only the message key, with no detail about which area is busy.
     */
    public AreaMergeAreaBusyException() {
        super("errors.area.merge.area_busy");
    }
}
