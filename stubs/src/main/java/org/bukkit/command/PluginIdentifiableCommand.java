// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/**
 * A command that belongs to a plug-in.
 */
public interface PluginIdentifiableCommand {

    /**
     * @return the plug-in that owns the command
     */
    Plugin getPlugin();
}
