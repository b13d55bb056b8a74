/*
 * An AbstractLasersException whose only content is the message key errors.invalid_schematic,
 * passed with no arguments.
 */
package eu.jaltano.area.schematic.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SchematicInvalidException extends AbstractLasersException {
    public SchematicInvalidException() {
        super("errors.invalid_schematic");
    }
}
