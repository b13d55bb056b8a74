// Stand-in for the Paper API (org.bukkit), which no registry here serves.
package org.bukkit.command;

/**
 * Whoever runs a command: the console or a player; implemented by the host. As in Paper, it is an
 * Adventure audience, so it also takes text components.
 */
public interface CommandSender extends net.kyori.adventure.audience.Audience {

    void sendMessage(String message);

    String getName();

    boolean isOp();

    boolean hasPermission(String name);

    void sendMessage(String... messages);
}
