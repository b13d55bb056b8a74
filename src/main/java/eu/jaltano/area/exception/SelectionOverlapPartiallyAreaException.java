package eu.jaltano.area.exception;

import eu.jaltano.common.exception.AbstractLasersException;

/**
 * Exception that uses the key errors.area.selection_overlap_with_another_area and passes the
 * caller's arguments, unchanged, to the parent.
 */
public class SelectionOverlapPartiallyAreaException extends AbstractLasersException {

    public SelectionOverlapPartiallyAreaException(Object... params) {
        super("errors.area.selection_overlap_with_another_area", params);
    }
}
