/*
 * Describes a command invocation as its sender, command, label and raw argument array.
 */
package eu.jaltano.common.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface ICommandLEEvent {

    public CommandSender getCommandSender();

    public Command getCommand();

    public String getLabel();

    public String[] getArgs();
}
