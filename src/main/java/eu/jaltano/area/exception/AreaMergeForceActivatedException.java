package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when one of the areas to be merged is force-activated.
 */
public class AreaMergeForceActivatedException extends AbstractLasersException {

    /**
     * Carries only the message key, without naming which area is force-activated.
     */
    public AreaMergeForceActivatedException() {
        super("errors.area.merge.area_force_activated");
    }
}
