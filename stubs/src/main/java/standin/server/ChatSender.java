// Stand-in Paper server: a command sender whose messages are printed as the chat it sees.
package standin.server;

import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/**
 * A sender (the console, an entity, a player) that prints each message sent to it as {@code @name chat: text}.
 */
interface ChatSender extends CommandSender {

    @Override
    default void sendMessage(String message) {
        Output.seen(getName(), "chat", message);
    }

    @Override
    default void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    default void sendMessage(Identity source, Component message, MessageType type) {
        sendMessage(Output.plain(message));
    }
}
