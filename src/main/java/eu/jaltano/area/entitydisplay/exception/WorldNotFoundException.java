/*
 * Checked exception raised when no world matches a UUID; the message quotes the UUID's string
 * form.
 */
package eu.jaltano.area.entitydisplay.exception;

import java.util.UUID;

public class WorldNotFoundException extends Exception {

    public WorldNotFoundException(UUID worldUUID) {
        super("World with UUID '" + worldUUID + "' not found.");
    }

}
