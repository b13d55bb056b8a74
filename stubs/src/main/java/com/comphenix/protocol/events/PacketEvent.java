// Stand-in for ProtocolLib (com.comphenix.protocol), which no registry here serves.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;

/**
 * A packet on its way to a player.
 */
public class PacketEvent {

    private final PacketContainer packet;
    private final Player player;
    private boolean cancelled;

    /**
     * @param packet the packet
     * @param player the player it is sent to
     */
    public PacketEvent(PacketContainer packet, Player player) {
        this.packet = packet;
        this.player = player;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * @param cancelled true to keep the packet from the player
     */
    public void setCancelled(boolean cancelled) {
        // No effect here; ProtocolLib then drops the packet.
        this.cancelled = cancelled;
    }
}
