/*
 * Error raised with one fixed message key and no parameters, for the grid's last-checkbox case.
 */
package eu.jaltano.component.emancipationgrid.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class EmancipationGridLastCheckboxException extends AbstractLasersException {

    public EmancipationGridLastCheckboxException() {
        super("errors.emancipation_grid_last_checkbox");
    }
}
