package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception built from the key errors.lock_and_keychest_not_same_world, passing no further
 * arguments.
 */
public class LockAndKeyChestNotSameWorldException extends AbstractLasersException {

    public LockAndKeyChestNotSameWorldException() {
        super("errors.lock_and_keychest_not_same_world");
    }
}
