// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * Something plug-ins attach values to by key, implemented by the host.
 */
public interface Metadatable {

    /**
     * @param metadataKey the key
     * @param newMetadataValue the value, owned by the plug-in that made it
     */
    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    /**
     * @param metadataKey the key
     * @return true if some plug-in set a value under that key
     */
    boolean hasMetadata(String metadataKey);

    /**
     * @param metadataKey the key
     * @param owningPlugin the plug-in whose value is removed
     */
    void removeMetadata(String metadataKey, Plugin owningPlugin);
}
