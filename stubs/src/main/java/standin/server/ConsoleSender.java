// Stand-in Paper server: the console as a command sender, which may do anything and prints what it is sent.
package standin.server;

import org.bukkit.command.ConsoleCommandSender;

/**
 * The server console: an operator with every permission; messages sent to it are printed as
 * {@code @console chat: text}.
 */
public class ConsoleSender implements ConsoleCommandSender, ChatSender {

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
        // Every permission name is granted, unlike Bukkit, where a permission whose default is
        // false is denied to the console.
        return true;
    }
}
