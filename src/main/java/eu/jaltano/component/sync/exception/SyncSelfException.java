/*
 * Exception whose only content is the translation key errors.sync.cannot_sync_with_self, handed to
 * the base class.
 */
package eu.jaltano.component.sync.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SyncSelfException extends AbstractLasersException {

    public SyncSelfException() {
        super("errors.sync.cannot_sync_with_self");
    }
}
