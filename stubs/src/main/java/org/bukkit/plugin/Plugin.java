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
}
