package eu.jaltano;

import eu.jaltano.betonquest.loader.BetonQuestIntegrationLoader;

import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;

/**
 * BetonQuestPlugin dynamically initializer
 * 
 */
public class BetonQuestPluginEnableEventListener implements Listener {

    /**
     * Initializer of BetonQuest integration when "BetonQuest" plugin is up
     * 
     * @param pluginEnableEvent The plugin enable event
     */
    @EventHandler
    public void onServerLoadEvent(final PluginEnableEvent pluginEnableEvent) {
        // The name match is exact and case-sensitive, so only the plugin named "BetonQuest"
        // triggers the integration.
        if (pluginEnableEvent.getPlugin().getName().equals("BetonQuest")) {
            // Unregistering first makes the integration initialize at most once, even if the
            // plugin is enabled again later.
            HandlerList.unregisterAll(this);
            BetonQuestIntegrationLoader.getInstance().initialize();
        }
    }
}
