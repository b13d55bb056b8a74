// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

/**
 * A command failed with an unexpected exception.
 */
public class CommandException extends RuntimeException {

    /**
     * @param message what failed
     * @param cause   the exception the command threw
     */
    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
