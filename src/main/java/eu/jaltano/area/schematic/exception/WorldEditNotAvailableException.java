/*
 * An AbstractLasersException whose only content is the message key errors.worldedit_not_available.
 */
package eu.jaltano.area.schematic.exception;

import eu.jaltano.common.exception.AbstractLasersException;

public class WorldEditNotAvailableException extends AbstractLasersException {
    public WorldEditNotAvailableException() {
        super("errors.worldedit_not_available");
    }
}
