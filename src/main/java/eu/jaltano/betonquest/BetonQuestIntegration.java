package eu.jaltano.betonquest;

import eu.jaltano.BetonQuestPluginEnableEventListener;
import eu.jaltano.JaltaNoPlugin;

import org.bukkit.Bukkit;

/**
 * Handles the integration with the BetonQuest plugin.
 */
public class BetonQuestIntegration {

    /**
     * Name of the BetonQuest plugin.
     */
    public static final String BETON_QUEST_PLUGIN_NAME = "BetonQuest";

    /**
     * Singleton instance of BetonQuestIntegration.
     */
    private static BetonQuestIntegration instance;

    /**
     * Retrieves the singleton instance of BetonQuestIntegration.
     *
     * @return The singleton instance.
     */
    public static BetonQuestIntegration getInstance() {
        // The instance is created lazily on first call, and this check is not synchronized, so it
        // assumes calls come from one thread, such as the server main thread.
        if (instance == null) {
            instance = new BetonQuestIntegration();
        }
        return instance;
    }

    /**
     * Private constructor to enforce singleton pattern.
     */
    private BetonQuestIntegration() {
    }

    /**
     * Initializes BetonQuest integration later if BetonQuest is available.
     */
    public void initializeLaterIfAvailable() {
        // The check only looks at whether a plugin named BetonQuest is registered; it may not be
        // enabled yet, which is why setup is deferred.
        if (isBetonQuestAvailable()) {
            initializeLater();
        } else {
            // Without BetonQuest nothing is registered, and the plugin runs without any quest
            // conditions or events.
            JaltaNoPlugin.getInstance().getJaltaNoLogger().info("BetonQuest not detected. Skipping integration.");
        }
    }

    /**
     * Checks if the BetonQuest plugin is available on the server.
     *
     * @return true if BetonQuest is available, false otherwise.
     */
    private boolean isBetonQuestAvailable() {
        return Bukkit.getServer().getPluginManager().getPlugin(BETON_QUEST_PLUGIN_NAME) != null;
    }

    /**
     * Initializes BetonQuest integration later by registering a listener for the BetonQuest enable event.
     */
    private void initializeLater() {
        // Work that needs the BetonQuest API is handed to a listener instead of being done here,
        // because at this point BetonQuest may not be fully loaded.
        JaltaNoPlugin.getInstance().getJaltaNoLogger().info("BetonQuest detected! Initializing BetonQuest integration will be done later (when BetonQuest will be fully loaded) ...");
        BetonQuestPluginEnableEventListener listener = new BetonQuestPluginEnableEventListener();
        // The listener is registered on behalf of the Lasers Enigma plugin, so it is unregistered
        // together with that plugin.
        Bukkit.getServer().getPluginManager().registerEvents(listener, JaltaNoPlugin.getInstance());
    }
}
