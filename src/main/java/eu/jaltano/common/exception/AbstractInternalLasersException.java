/*
 * Abstract unchecked base exception; each subclass must pass a message when constructed.
 */
package eu.jaltano.common.exception;

/**
 * Abstract internal lasers exception
 */
public abstract class AbstractInternalLasersException extends RuntimeException {

    /**
     * getMessage returns this message.
     */
    public AbstractInternalLasersException(String message) {
        super(message);
    }

}
