package eu.jaltano.lib.geantyref;

/**
 * Indicates that an annotation in string form did not have the expected format
 */

public
class AnnotationFormatException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -2680103741623459660L;

	/**
	 * Package-private, so only code in this package can raise this exception.
	 */
	AnnotationFormatException() {
        super();
    }

    AnnotationFormatException(String message) {
        super(message);
    }

}
