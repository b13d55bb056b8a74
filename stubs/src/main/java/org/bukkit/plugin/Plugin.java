// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.plugin;

import java.io.File;

/**
 * A plug-in loaded by the server.
 */
public interface Plugin {

    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    /**
     * @return the server the plug-in runs on
     */
    org.bukkit.Server getServer();

    /**
     * @return the plug-in's logger
     */
    java.util.logging.Logger getLogger();
}
