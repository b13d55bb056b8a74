/*
 * An AbstractLasersException whose only content is the message key
 * errors.schematic.download_failed.
 */
package eu.jaltano.area.schematic.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class SchematicDownloadException extends AbstractLasersException {
    public SchematicDownloadException() {
        super("errors.schematic.download_failed");
    }
}
