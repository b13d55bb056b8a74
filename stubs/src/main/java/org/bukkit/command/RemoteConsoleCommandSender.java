// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

/**
 * A remote console (RCON) as a command sender, implemented by the host.
 */
public interface RemoteConsoleCommandSender extends CommandSender {
}
