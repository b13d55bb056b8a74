/*
 * An AbstractLasersException whose only content is the message key errors.schematic.not_exists.
 */
package eu.jaltano.area.schematic.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SchematicNotExistsException extends AbstractLasersException {
    public SchematicNotExistsException() {
        super("errors.schematic.not_exists");
    }
}
