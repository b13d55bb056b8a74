// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

/**
 * The server console as a command sender, implemented by the host.
 */
public interface ConsoleCommandSender extends CommandSender {
}
