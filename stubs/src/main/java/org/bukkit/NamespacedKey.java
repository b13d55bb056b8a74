// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit;

import java.io.Serializable;
import java.util.Objects;

/**
 * A key made of a namespace and a name, such as minecraft:unbreaking.
 */
public final class NamespacedKey implements Serializable {

    private static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    /**
     * @param namespace the namespace (a plug-in's name in lower case)
     * @param key       the name
     */
    public NamespacedKey(String namespace, String key) {
        // Unchecked here; Bukkit rejects null parts and disallowed characters such as capitals.
        this.namespace = namespace;
        this.key = key;
    }

    /**
     * @param key the name
     * @return the key in the minecraft namespace
     */
    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /**
     * @return the name, without the namespace
     */
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey other && namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
