// Stand-in for ProtocolLib (com.comphenix.protocol), which no registry here serves.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;

/**
 * Keeps the packet listeners and sends packets.
 */
public interface ProtocolManager {

    /**
     * @param listener a listener of outgoing packets
     */
    void addPacketListener(PacketAdapter listener);

    /**
     * @param receiver the player the packet is for
     * @param packet   the packet
     */
    void sendServerPacket(Player receiver, PacketContainer packet);
}
