/*
 * Exception carrying the message key errors.invalid_block_capture, passed to
 * AbstractLasersException.
 */
package eu.jaltano.component.conditionnalwinnerblock.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class InvalidBlockCaptureException extends AbstractLasersException {

    public InvalidBlockCaptureException() {
        super("errors.invalid_block_capture");
    }

}
