// Stand-in for ProtocolLib (com.comphenix.protocol), which no registry here serves.
package com.comphenix.protocol.events;

/**
 * Order in which packet listeners run.
 */
public enum ListenerPriority {
    /**
     * ProtocolLib defines more priorities.
     */
    NORMAL
}
