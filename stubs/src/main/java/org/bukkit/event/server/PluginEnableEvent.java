// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.server;

import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;

/**
 * Fired when a plugin has been enabled.
 */
public class PluginEnableEvent extends PluginEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * @param plugin the plugin enabled
     */
    public PluginEnableEvent(Plugin plugin) {
        super(plugin);
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
