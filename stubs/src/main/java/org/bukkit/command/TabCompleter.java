// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

import java.util.List;

/**
 * Completes a command's arguments.
 */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
