// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.metadata;

/**
 * A value a plug-in attaches to an entity or a block.
 */
public interface MetadataValue {
}
