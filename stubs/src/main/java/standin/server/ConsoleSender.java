// Stand-in Paper server: the console as a command sender, which may do anything and prints what it is sent.
package standin.server;

import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;

/**
 * The server console: an operator with every permission; messages sent to it are printed as
 * {@code @console chat: text}.
 */
public class ConsoleSender implements ConsoleCommandSender {

    @Override
    public void sendMessage(String message) {
        Output.seen(getName(), "chat", message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public void sendMessage(Identity source, Component message, MessageType type) {
        Output.seen(getName(), "chat", Output.plain(message));
    }

    @Override
    public String getName() {
        return "console";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }
}
