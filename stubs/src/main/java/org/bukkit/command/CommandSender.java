// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

/**
 * Whoever runs a command: the console or a player; implemented by the host.
 */
public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean isOp();

    boolean hasPermission(String name);
}
