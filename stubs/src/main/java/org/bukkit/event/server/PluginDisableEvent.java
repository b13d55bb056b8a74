// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.event.server;

import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;

/**
 * Fired when a plug-in has been disabled.
 */
public class PluginDisableEvent extends PluginEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * @param plugin the plug-in disabled
     */
    public PluginDisableEvent(Plugin plugin) {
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
