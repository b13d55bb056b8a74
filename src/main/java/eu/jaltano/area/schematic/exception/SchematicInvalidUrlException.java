/*
 * An AbstractLasersException built from the key errors.schematic.invalid_url plus the given url
 * string.
 */
package eu.jaltano.area.schematic.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SchematicInvalidUrlException extends AbstractLasersException {
    public SchematicInvalidUrlException(String url) {
        super("errors.schematic.invalid_url", url);
    }
}
