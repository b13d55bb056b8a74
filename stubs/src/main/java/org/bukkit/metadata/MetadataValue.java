// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.metadata;

/**
 * A value a plug-in attaches to an entity or a block.
 */
public interface MetadataValue {

    /**
     * @return the plug-in that set the value; the host keeps one value per plug-in and key
     */
    org.bukkit.plugin.Plugin getOwningPlugin();
}
