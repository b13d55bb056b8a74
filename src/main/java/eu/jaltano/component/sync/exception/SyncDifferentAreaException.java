/*
 * Exception whose only content is the translation key errors.sync.different_area, handed to the
 * base class.
 */
package eu.jaltano.component.sync.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SyncDifferentAreaException extends AbstractLasersException {

    public SyncDifferentAreaException() {
        super("errors.sync.different_area");
    }
}
