/*
 * Builds paths into the TranslationLib directory that sits beside each plugin's own data folder,
 * so every plugin calling these methods reaches the same players.json and plugins.json. Each call
 * checks for the directory and creates it when missing, so callers need no setup step.
 */
package fr.belbelia.translationlib.player.shared;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Centralized path resolution for shared Bukkit-server directory:
 * {@code <pluginsDir>/TranslationLib/}
 */
public final class SharedStorePaths {

    public static final String SHARED_DIRECTORY_NAME = "TranslationLib";
    public static final String PLAYERS_FILE_NAME = "players.json";
    public static final String PLUGINS_FILE_NAME = "plugins.json";

    private SharedStorePaths() {
    }

    public static File sharedDirectory(JavaPlugin plugin) {
        // The data folder's parent is the plugins directory, so plugins/MyPlugin resolves to
        // plugins/TranslationLib.
        final File pluginsDirectory = plugin.getDataFolder().getParentFile();
        final File sharedDirectory = new File(pluginsDirectory, SHARED_DIRECTORY_NAME);
        if (!sharedDirectory.exists()) {
            sharedDirectory.mkdirs();
        }
        return sharedDirectory;
    }

    public static File playersFile(JavaPlugin plugin) {
        return new File(sharedDirectory(plugin), PLAYERS_FILE_NAME);
    }

    public static File pluginsFile(JavaPlugin plugin) {
        return new File(sharedDirectory(plugin), PLUGINS_FILE_NAME);
    }
}
