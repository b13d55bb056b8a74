/*
 * An AbstractLasersException whose only content is the message key
 * errors.schematic.already_exists.
 */
package eu.jaltano.area.schematic.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SchematicAlreadyExistsException extends AbstractLasersException{
    public SchematicAlreadyExistsException() {
        super("errors.schematic.already_exists");
    }
}
