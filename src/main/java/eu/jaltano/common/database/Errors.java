package eu.jaltano.common.database;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Helper class that formats and logs database errors.
 */
public class Errors {

    private static final String COULD_NOT_EXECUTE_MY_SQL_STATEMENT = "Could not execute MySQL statement";
    private static final String FAILED_TO_CLOSE_MY_SQL_CONNECTION = "Failed to close MySQL connection";
    private static final String UNABLE_TO_RETRIEVE_MYSQL_CONNECTION = "Unable to retrieve MYSQL connection";
    private static final String DATABASE_ERROR_NO_TABLE_FOUND = "No Table Found";
    /**
     * Produces for example "[Database Error] No Table Found: <exception message>". A null message
     * prints as "null".
     */
    private static final String DATABASE_ERROR_BASE_MSG = "[Database Error] %s: %s";

    /**
     * Static helpers only; not instantiable.
     */
    private Errors() {
    }

    /**
     * Writes a SQL error to the console with a consistent format (using a formatted string)
     *
     * @param plugin The plugin that the error is coming from
     * @param messagePrefix The prefix describing the error
     * @param ex The error that was thrown
     */
    private static void logDatabaseError(final JavaPlugin plugin, final String messagePrefix, final Exception ex) {
        // ex must be non-null because getMessage is called on it. The exception is also passed to
        // the logger so its stack trace is printed.
        plugin.getLogger().log(Level.SEVERE, DATABASE_ERROR_BASE_MSG.formatted(messagePrefix, ex.getMessage()), ex);
    }

    /**
     * Writes a table not found error to the console with a consistent format
     *
     * @param plugin The plugin that the error is coming from
     * @param ex The error that was thrown
     */
    public static void logTableNotFoundException(final JavaPlugin plugin, final Exception ex) {
        logDatabaseError(plugin, DATABASE_ERROR_NO_TABLE_FOUND, ex);
    }

    /**
     * Writes a SQL statement error to the console with a consistent format
     *
     * @param plugin The plugin that the error is coming from
     * @param ex The error that was thrown
     */
    public static void logSQLException(final JavaPlugin plugin, final Exception ex) {
        logDatabaseError(plugin, COULD_NOT_EXECUTE_MY_SQL_STATEMENT, ex);
    }

    /**
     * Writes a could not close SQL connection error to the console with a consistent format
     *
     * @param plugin The plugin that the error is coming from
     * @param ex The error that was thrown
     */
    public static void logSQLCloseException(final JavaPlugin plugin, final Exception ex) {
        logDatabaseError(plugin, FAILED_TO_CLOSE_MY_SQL_CONNECTION, ex);
    }

    /**
     * Writes a could not get/create SQL connection error to the console with a consistent format
     *
     * @param plugin The plugin that the error is coming from
     * @param ex The error that was thrown
     */
    public static void logSQLConnectionException(final JavaPlugin plugin, final Exception ex) {
        logDatabaseError(plugin, UNABLE_TO_RETRIEVE_MYSQL_CONNECTION, ex);
    }

}
