// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The parent of a plug-in's main class. The host creates it with its no-argument constructor, then calls
 * {@link #init(Server, PluginDescriptionFile, File, File)}.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private boolean enabled;

    public JavaPlugin() {
    }

    /**
     * Gives the plug-in its server, description, data folder and jar; called by the host once.
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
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

    protected File getFile() {
        return file;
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

    public void onEnable() {
    }

    public void onDisable() {
    }
}
