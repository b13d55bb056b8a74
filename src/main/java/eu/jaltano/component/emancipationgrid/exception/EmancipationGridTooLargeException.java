/*
 * Error for an oversized grid, passing the actual block count, then the maximum, to its message.
 */
package eu.jaltano.component.emancipationgrid.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class EmancipationGridTooLargeException extends AbstractLasersException {

    public EmancipationGridTooLargeException(int actualBlocks, int maxBlocks) {
        super("errors.emancipation_grid_too_large", actualBlocks, maxBlocks);
    }

}
