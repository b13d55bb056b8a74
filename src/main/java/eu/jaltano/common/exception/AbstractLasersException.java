package eu.jaltano.common.exception;

/**
 * Checked exception told to the player: its code is a translation key and its parameters fill the
 * translated message.
 */
public abstract class AbstractLasersException extends Exception {

    private final String code;
    private final transient Object[] params;

    /**
     * @param code   the translation key of the message
     * @param params the values put into the message, in order
     */
    protected AbstractLasersException(String code, Object... params) {
        this.code = code;
        // An explicitly passed null array is replaced by an empty one.
        this.params = params == null ? new Object[0] : params;
    }

    /**
     * @return the translation key of the message
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the values put into the message, in order
     */
    public Object[] getParams() {
        // Returns a copy, so callers cannot change the stored parameters.
        return params.clone();
    }
}
