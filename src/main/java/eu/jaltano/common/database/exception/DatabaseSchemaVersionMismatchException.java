/*
 * Reports a database schema version newer than the plugin's own; the constructor takes the stored
 * version first and the plugin's version second, and both appear in the message.
 */
package eu.jaltano.common.database.exception;

import eu.jaltano.common.exception.AbstractInternalLasersException;

public class DatabaseSchemaVersionMismatchException extends AbstractInternalLasersException {

    public DatabaseSchemaVersionMismatchException(int remoteVersion, int version) {
        super(String.format("Database Schema Version mismatch. The database schema version (%d) is newer than the plugin version (%d). Please update the plugin to the latest version.", remoteVersion, version));
    }
}
