// Stand-in for ProtocolLib (com.comphenix.protocol), which no registry here serves.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

import java.util.List;

/**
 * A packet and its fields, reached by type and index.
 */
public class PacketContainer {

    private final PacketType type;
    private final StructureModifier<Integer> integers = new StructureModifier<>();
    private final StructureModifier<List<Integer>> intLists = new StructureModifier<>();

    /**
     * @param type the packet's type
     */
    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    /**
     * @return the packet's int fields
     */
    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    /**
     * @return the packet's int list fields
     */
    public StructureModifier<List<Integer>> getIntLists() {
        return intLists;
    }
}
