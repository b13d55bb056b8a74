// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/**
 * Values that plug-ins keep on a holder (an item's meta), by key.
 */
public interface PersistentDataContainer {

    /**
     * Stores a value, replacing the one under the same key.
     */
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /**
     * @return the value under the key, or null when there is none of that type
     */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    /**
     * @return whether a value of that type is under the key
     */
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
}
