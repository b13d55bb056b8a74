// Stand-in for ProtocolLib (com.comphenix.protocol), which no registry here serves.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

/**
 * Entry point of ProtocolLib.
 */
public final class ProtocolLibrary {

    private static final ProtocolManager PROTOCOL_MANAGER = new InMemoryProtocolManager();

    private ProtocolLibrary() {
    }

    /**
     * @return the packet manager
     */
    public static ProtocolManager getProtocolManager() {
        return PROTOCOL_MANAGER;
    }

    /**
     * Hands every packet sent to the listeners of its type. There is no network: a packet is
     * dropped once the listeners have seen it.
     */
    private static final class InMemoryProtocolManager implements ProtocolManager {

        private final List<PacketAdapter> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void addPacketListener(PacketAdapter listener) {
            listeners.add(listener);
        }

        @Override
        public void sendServerPacket(Player receiver, PacketContainer packet) {
            PacketEvent event = new PacketEvent(packet, receiver);
            // Runs listeners in the order they were added; ProtocolLib orders them by priority
            // instead.
            for (PacketAdapter listener : listeners) {
                if (listener.listensTo(packet.getType())) {
                    listener.onPacketSending(event);
                }
            }
        }
    }
}
