package eu.jaltano.common.config;

import eu.jaltano.JaltaNoPlugin;

/**
 * Loads the plugin's config.yml.
 */
public final class ConfigData {

    private ConfigData() {
    }

    /**
     * Writes the default config.yml shipped in the jar into the data folder when no file is there
     * yet, then (re)reads it. Keys missing from the file fall back to the shipped defaults.
     */
    public static void initializeConfig() {
        JaltaNoPlugin plugin = JaltaNoPlugin.getInstance();
        // Never overwrites an existing file. It runs before the reload so that a first start reads
        // the new copy.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
    }
}
