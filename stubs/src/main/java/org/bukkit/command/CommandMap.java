// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

/**
 * The server's commands by label, implemented by the host.
 */
public interface CommandMap {

    /**
     * Registers a command under its label, its aliases, and "fallbackPrefix:label" for each of them.
     *
     * @param label          the label, without the slash
     * @param fallbackPrefix the prefix that keeps the command reachable when another owns the label
     * @param command        the command
     * @return true if the plain label was free and now names this command
     */
    boolean register(String label, String fallbackPrefix, Command command);

    /**
     * Runs a command line.
     *
     * @param sender      who runs it
     * @param commandLine the line, without the slash
     * @return false if no command has the line's label
     * @throws CommandException if the command throws
     */
    boolean dispatch(CommandSender sender, String commandLine) throws CommandException;
}
