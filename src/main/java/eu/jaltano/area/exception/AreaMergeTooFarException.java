package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Thrown when the gap between the two areas to be merged is larger than the allowed maximum.
 */
public class AreaMergeTooFarException extends AbstractLasersException {

    /**
     * The message parameters are the measured gap followed by the allowed maximum, in that order.
     */
    public AreaMergeTooFarException(int gap, int maxGap) {
        super("errors.area.merge.too_far", gap, maxGap);
    }
}
