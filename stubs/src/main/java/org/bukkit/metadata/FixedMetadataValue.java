// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * A metadata value set once by a plug-in.
 */
public class FixedMetadataValue implements MetadataValue {

    private final Plugin owningPlugin;
    /**
     * Unlike Bukkit's, this stub has no value() to read this back.
     */
    private final Object value;

    /**
     * @param owningPlugin the plug-in that sets it
     * @param value        the value
     */
    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}
