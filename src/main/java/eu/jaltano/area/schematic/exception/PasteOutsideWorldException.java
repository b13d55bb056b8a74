/*
 * An AbstractLasersException whose only content is the message key errors.paste_outside_world.
 */
package eu.jaltano.area.schematic.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class PasteOutsideWorldException extends AbstractLasersException {
    public PasteOutsideWorldException() {
        super("errors.paste_outside_world");
    }
}
