/*
 * Holds a set of DevItem values as the caller passed it, without copying, and renders them as one
 * string.
 */
package fr.belbelia.itemlib.item.json.data;

import java.util.Set;
import java.util.stream.Collectors;

public class DevItems {

    private final Set<DevItem> items;

    public DevItems(Set<DevItem> items) {
        this.items = items;
    }

    public Set<DevItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // The item strings are gathered into a Set before joining, so their order is unspecified
        // and items with identical text appear once.
        return "DevItems{" +
                "items=" + String.join(", ", getItems().stream().map(Object::toString).collect(Collectors.toSet())) +
                '}';
    }

}
