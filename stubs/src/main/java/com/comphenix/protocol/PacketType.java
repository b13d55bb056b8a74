// Stand-in for ProtocolLib (com.comphenix.protocol), which no registry here serves.
package com.comphenix.protocol;

/**
 * A kind of network packet.
 */
public class PacketType {

    private PacketType() {
    }

    /**
     * Packets of the play phase.
     */
    public static final class Play {

        private Play() {
        }

        /**
         * Packets the server sends.
         */
        public static final class Server {

            public static final PacketType SPAWN_ENTITY = new PacketType();
            public static final PacketType ENTITY_DESTROY = new PacketType();

            private Server() {
            }
        }
    }
}
