/*
 * Error with a single fixed message key and no parameters, for a grid lacking a flat axis.
 */
package eu.jaltano.component.emancipationgrid.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class EmancipationGridNoFlatAxisException extends AbstractLasersException {

    public EmancipationGridNoFlatAxisException() {
        super("errors.emancipation_grid_no_flat_axis");
    }

}
