// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The parent of a plug-in's main class. The host creates it with its no-argument constructor, then calls
 * {@link #init(Server, PluginDescriptionFile, File)}.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private boolean enabled;
    private FileConfiguration config;

    private static final String CONFIG_FILE_NAME = "config.yml";

    /**
     * Any caller can construct this, unlike Bukkit's, which throws unless a plug-in class loader
     * loaded the class.
     */
    public JavaPlugin() {
    }

    /**
     * Gives the plug-in its server, description and data folder; called by the host once.
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables the plug-in, calling onEnable or onDisable; called by the host.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /**
     * @return the plug-in's logger, named after the plug-in
     */
    public java.util.logging.Logger getLogger() {
        // This is a plain logger looked up by name, unlike Bukkit's PluginLogger, which prefixes
        // each record with the plug-in's name.
        return java.util.logging.Logger.getLogger(description == null ? getClass().getName() : description.getName());
    }

    /**
     * @return the plug-in's config.yml, read on first use, with the jar's config.yml as defaults
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Reads config.yml of the data folder again; the jar's config.yml gives the defaults.
     *
     * @throws IllegalArgumentException if a config.yml is not valid YAML
     */
    public void reloadConfig() {
        FileConfiguration newConfig = new FileConfiguration();
        File configFile = new File(getDataFolder(), CONFIG_FILE_NAME);
        if (configFile.isFile()) {
            try (Reader reader = Files.newBufferedReader(configFile.toPath(), StandardCharsets.UTF_8)) {
                newConfig.load(reader);
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Cannot load " + configFile, e);
            }
        }
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream(CONFIG_FILE_NAME)) {
            if (defaults != null) {
                FileConfiguration defaultConfig = new FileConfiguration();
                defaultConfig.load(new InputStreamReader(defaults, StandardCharsets.UTF_8));
                newConfig.setDefaults(defaultConfig);
            }
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Cannot load the default " + CONFIG_FILE_NAME, e);
        }
        config = newConfig;
    }

    /**
     * Writes the config, as held in memory, to config.yml of the data folder.
     */
    public void saveConfig() {
        File configFile = new File(getDataFolder(), CONFIG_FILE_NAME);
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /**
     * Copies the jar's config.yml into the data folder, unless a config.yml is already there.
     */
    public void saveDefaultConfig() {
        File configFile = new File(getDataFolder(), CONFIG_FILE_NAME);
        if (configFile.exists()) {
            return;
        }
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream(CONFIG_FILE_NAME)) {
            if (defaults == null) {
                throw new IllegalArgumentException("The jar holds no " + CONFIG_FILE_NAME);
            }
            Files.createDirectories(getDataFolder().toPath());
            Files.copy(defaults, configFile.toPath());
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + CONFIG_FILE_NAME + " to " + configFile, e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
