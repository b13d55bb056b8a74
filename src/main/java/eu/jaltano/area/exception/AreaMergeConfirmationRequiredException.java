package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when the merge has not been confirmed yet.
 */
public class AreaMergeConfirmationRequiredException extends AbstractLasersException {

    /**
     * Carries only the message key; the caller must ask for confirmation and retry.
     */
    public AreaMergeConfirmationRequiredException() {
        super("errors.area.merge.confirm_required");
    }
}
