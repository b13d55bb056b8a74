// Stand-in for ProtocolLib (com.comphenix.protocol), which no registry here serves.
package com.comphenix.protocol.reflect;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of one type in a packet, by index.
 *
 * @param <T> the field type
 */
public class StructureModifier<T> {

    private final Map<Integer, T> values = new HashMap<>();

    /**
     * @return the field at this index, or null when it was never written
     */
    public T read(int index) {
        // Unwritten fields are null, unlike ProtocolLib.
        return values.get(index);
    }

    /**
     * @return this modifier
     */
    public StructureModifier<T> write(int index, T value) {
        values.put(index, value);
        return this;
    }
}
