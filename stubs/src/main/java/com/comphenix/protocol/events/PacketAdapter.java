// Stand-in for ProtocolLib (com.comphenix.protocol), which no registry here serves.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * Listener of packets of some types, to subclass.
 */
public abstract class PacketAdapter {

    private final Set<PacketType> types;

    /**
     * @param plugin   the plugin owning the listener
     * @param priority when it runs among the listeners
     * @param types    the packet types it listens to
     */
    protected PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        // Plugin and priority are dropped here; ProtocolLib keeps both.
        this.types = Set.of(types);
    }

    /**
     * Called for each packet of a listened type the server sends.
     */
    public void onPacketSending(PacketEvent event) {
    }

    /**
     * @return true if this listener wants packets of this type
     */
    public boolean listensTo(PacketType type) {
        return types.contains(type);
    }
}
