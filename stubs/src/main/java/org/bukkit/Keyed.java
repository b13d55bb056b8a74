// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

/**
 * Something with a namespaced key.
 */
public interface Keyed {

    /**
     * @return the key
     */
    NamespacedKey getKey();
}
