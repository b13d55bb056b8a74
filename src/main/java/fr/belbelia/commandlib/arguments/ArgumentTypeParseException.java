/*
 * Unchecked exception for argument-type problems; ArgumentsSnapshot.getRawValue throws it when the
 * requested class differs from the argument type's class. Each constructor forwards to the
 * matching RuntimeException constructor.
 */
package fr.belbelia.commandlib.arguments;

public class ArgumentTypeParseException extends RuntimeException {

    public ArgumentTypeParseException() {
        super();
    }

    public ArgumentTypeParseException(String message) {
        super(message);
    }

    public ArgumentTypeParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ArgumentTypeParseException(Throwable cause) {
        super(cause);
    }

    public ArgumentTypeParseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
