/*
 * Exception whose only content is the translation key errors.sync.no_compatible_types, handed to
 * the base class.
 */
package eu.jaltano.component.sync.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SyncNoCompatibleTypesException extends AbstractLasersException {

    public SyncNoCompatibleTypesException() {
        super("errors.sync.no_compatible_types");
    }
}
