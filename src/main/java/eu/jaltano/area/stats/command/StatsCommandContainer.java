/*
 * Groups the player, server and area stats subcommands under one stats command. The container sets
 * no permission of its own and leaves dispatch to the base class's default container processing.
 */
package eu.jaltano.area.stats.command;

import eu.jaltano.common.command.LasersCommand;
import eu.jaltano.common.exception.AbstractLasersException;

import fr.belbelia.commandlib.Commands;

import org.bukkit.command.CommandSender;

public class StatsCommandContainer extends LasersCommand<CommandSender> {

    public StatsCommandContainer() {
        super(CommandSender.class, "stats", "commands.stats.description");
        // Player stats has no permission, while the server and area subcommands each set
        // lasers.admin themselves.
        super.registerSubCommand(new StatsPlayerCommand());
        super.registerSubCommand(new StatsServerCommand());
        super.registerSubCommand(new StatsAreaCommand());
    }

    @Override
    protected boolean execute(Commands commands, CommandSender sender, String... args) throws AbstractLasersException {
        return super.defaultProcessForContainer(commands, sender, args);
    }
}
