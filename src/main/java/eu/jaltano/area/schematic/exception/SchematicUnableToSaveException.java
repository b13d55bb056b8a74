/*
 * An AbstractLasersException whose only content is the message key
 * errors.schematic.unable_to_save.
 */
package eu.jaltano.area.schematic.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SchematicUnableToSaveException extends AbstractLasersException {
    public SchematicUnableToSaveException() {
        super("errors.schematic.unable_to_save");
    }
}
