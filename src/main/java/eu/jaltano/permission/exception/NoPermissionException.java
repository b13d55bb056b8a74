/*
 * Exception raised when a permission check fails, carrying the "errors.no_permission" message key.
 */
package eu.jaltano.permission.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class NoPermissionException extends AbstractLasersException {

    public NoPermissionException() {
        super("errors.no_permission");
    }
}
