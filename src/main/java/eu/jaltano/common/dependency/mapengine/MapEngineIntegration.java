package eu.jaltano.common.dependency.mapengine;

import de.pianoman911.mapengine.api.MapEngineApi;

import eu.jaltano.JaltaNoPlugin;

import org.bukkit.Bukkit;

/**
 * Integrates with MapEngine to be able to use the MapEngineApi.
 */
public class MapEngineIntegration {

    private static final String MAP_ENGINE_PLUGIN_NAME = "MapEngine";
    /**
     * Created lazily, without synchronization.
     */
    private static MapEngineIntegration instance;

    private boolean initialized;
    private boolean available;
    private MapEngineApi api;

    /**
     * Creates the instance.
     */
    private MapEngineIntegration() {
        // Do nothing. We will initialize the API on first use to ensure it is really needed.
    }

    /**
     * Gets the instance of the MapEngineIntegration.
     *
     * @return The instance.
     */
    public static MapEngineIntegration getInstance() {
        if (instance == null) {
            instance = new MapEngineIntegration();
        }
        return instance;
    }

    /**
     * Checks if MapEngine is available.
     *
     * @return True if available, false otherwise.
     */
    public boolean isAvailable() {
        // The first call triggers detection, and its result is kept for the rest of the run.
        ensureInitialized();
        return available;
    }

    /**
     * Retrieves the MapEngineApi instance. Will be null if MapEngine is not available.
     *
     * @return The MapEngineApi or null.
     */
    public MapEngineApi getApi() {
        ensureInitialized();
        return api;
    }

    /**
     * Initializes the api and the availability of it.
     */
    private void ensureInitialized() {
        if (initialized) {
            return;
        }
        // Set before detection so that a failed initialization is never retried and its log lines
        // appear only once.
        initialized = true;

        // The API is touched only when the plugin is present. The catch below covers Exceptions
        // only, not linkage errors.
        boolean detected = Bukkit.getServer().getPluginManager().getPlugin(MAP_ENGINE_PLUGIN_NAME) != null;
        if (detected) {
            try {
                api = MapEngineApi.instance();
                available = true;
                JaltaNoPlugin.getInstance().getJaltaNoLogger().info("MapEngine detected!");
            } catch (Exception e) {
                // api stays null here, so callers must check isAvailable or handle a null api.
                JaltaNoPlugin.getInstance().getJaltaNoLogger().warning("MapEngine found but API initialization failed, falling back to chat message on info item usage.", e);
                available = false;
            }
        } else {
            JaltaNoPlugin.getInstance().getJaltaNoLogger().info("MapEngine not detected.");
            available = false;
        }
    }

}
