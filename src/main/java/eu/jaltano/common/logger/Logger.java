package eu.jaltano.common.logger;

import eu.jaltano.JaltaNoPlugin;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Levelled logger of the plugin. Messages under the configured level are dropped; the others go to
 * the plugin's own logger. Messages with parameters are formatted with {@link MessageFormat}
 * ({0}, {1}, ...).
 */
public class Logger {

    private final java.util.logging.Logger pluginLogger;

    /**
     * INFO is the threshold until setLogLevel is called.
     */
    private Level logLevel = Level.INFO;

    /**
     * @param plugin the plugin whose logger receives the messages
     */
    public Logger(JaltaNoPlugin plugin) {
        this.pluginLogger = plugin.getLogger();
    }

    /**
     * @return the lowest level that is logged
     */
    public Level getLogLevel() {
        return logLevel;
    }

    /**
     * @param logLevel the lowest level that is logged from now on
     */
    public void setLogLevel(Level logLevel) {
        this.logLevel = logLevel;
    }

    /**
     * @param level a message level
     * @return true if a message of this level would be logged
     */
    public boolean shouldLog(Level level) {
        // For example, with FINE (500) FINE, INFO and above are logged but FINEST (300) is not.
        // OFF drops everything.
        return logLevel != Level.OFF && level.intValue() >= logLevel.intValue();
    }

    /**
     * Logs a message at INFO level.
     */
    public void info(String message, Object... params) {
        log(Level.INFO, message, params);
    }

    /**
     * Logs a message at FINE level.
     */
    public void fine(String message, Object... params) {
        log(Level.FINE, message, params);
    }

    /**
     * Logs a message at FINEST level.
     */
    public void finest(String message, Object... params) {
        log(Level.FINEST, message, params);
    }

    /**
     * Logs a message at WARNING level.
     */
    public void warning(String message, Object... params) {
        log(Level.WARNING, message, params);
    }

    /**
     * Logs a message and the stack trace of its cause at WARNING level.
     */
    public void warning(String message, Throwable thrown) {
        // A Throwable as the only extra argument selects this overload over the varargs one. With
        // further parameters the varargs one runs and the throwable becomes a format value.
        log(Level.WARNING, message, thrown);
    }

    /**
     * Logs a message at SEVERE level.
     */
    public void severe(String message, Object... params) {
        log(Level.SEVERE, message, params);
    }

    /**
     * Logs a message and the stack trace of its cause at SEVERE level.
     */
    public void severe(String message, Throwable thrown) {
        log(Level.SEVERE, message, thrown);
    }

    /**
     * Logs a message at the given level, formatting it with the parameters when there are any.
     */
    public void log(Level level, String message, Object... params) {
        if (!shouldLog(level)) {
            return;
        }
        // A message without parameters is written as it is, braces included. With parameters,
        // MessageFormat treats a single quote as an escape, so a literal apostrophe must be
        // written as ''.
        String text = params == null || params.length == 0 ? message : MessageFormat.format(message, params);
        pluginLogger.log(outputLevel(level), prefix(level) + text);
    }

    /**
     * Logs a message and the stack trace of its cause at the given level.
     */
    public void log(Level level, String message, Throwable thrown) {
        if (!shouldLog(level)) {
            return;
        }
        // This message is not formatted, so braces and quotes are written as they are.
        pluginLogger.log(outputLevel(level), prefix(level) + message, thrown);
    }

    /**
     * Debug levels are written at INFO so that the server console, which hides levels under INFO,
     * shows them; their own level is kept in the prefix.
     */
    private static Level outputLevel(Level level) {
        // For example, FINE is written at INFO, and its text starts with "[FINE] ".
        return level.intValue() < Level.INFO.intValue() ? Level.INFO : level;
    }

    private static String prefix(Level level) {
        // Levels of INFO and above get no prefix, because the console already shows their level.
        return level.intValue() < Level.INFO.intValue() ? "[" + level.getName() + "] " : "";
    }
}
