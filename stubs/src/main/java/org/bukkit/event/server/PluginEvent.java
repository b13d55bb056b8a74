// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;

/**
 * An event about a plug-in being enabled or disabled.
 */
public abstract class PluginEvent extends Event {

    private final Plugin plugin;

    /**
     * @param plugin the plug-in concerned
     */
    public PluginEvent(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * @return the plug-in concerned
     */
    public Plugin getPlugin() {
        return plugin;
    }
}
