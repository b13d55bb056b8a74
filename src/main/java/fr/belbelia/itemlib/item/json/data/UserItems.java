/*
 * Pairs a version string with a set of Item values, both kept as passed, and renders them as text.
 * Since Item equality uses only the technical name, a set relying on equals holds one item per
 * name.
 */
package fr.belbelia.itemlib.item.json.data;

import java.util.Set;
import java.util.stream.Collectors;

public class UserItems {
    private final String currentPluginVersion;
    private final Set<Item> items;

    public UserItems(String currentPluginVersion, Set<Item> items) {
        this.currentPluginVersion = currentPluginVersion;
        this.items = items;
    }

    public String getCurrentPluginVersion() {
        return currentPluginVersion;
    }

    public Set<Item> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // Item strings are collected into a Set before joining, so their order is unspecified and
        // identical strings appear once.
        return "UserItems{" +
                "currentPluginVersion='" + currentPluginVersion + '\'' +
                ", items=" + String.join(", ", getItems().stream().map(Object::toString).collect(Collectors.toSet())) +
                '}';
    }

}
