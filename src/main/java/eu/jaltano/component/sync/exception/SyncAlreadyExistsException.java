/*
 * Exception whose only content is the translation key errors.sync.already_exists, handed to the
 * base class.
 */
package eu.jaltano.component.sync.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SyncAlreadyExistsException extends AbstractLasersException {

    public SyncAlreadyExistsException() {
        super("errors.sync.already_exists");
    }
}
