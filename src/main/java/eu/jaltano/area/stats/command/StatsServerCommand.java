/*
 * Implements the server stats subcommand, which takes no arguments, requires lasers.admin and
 * hands the sender to the server stats controller, always reporting success.
 */
package eu.jaltano.area.stats.command;

import eu.jaltano.area.stats.controller.ServerStatsController;
import eu.jaltano.common.command.LasersCommand;

import fr.belbelia.commandlib.Commands;

import org.bukkit.command.CommandSender;

public class StatsServerCommand extends LasersCommand<CommandSender> {

    public StatsServerCommand() {
        super(CommandSender.class, "server", "commands.stats.server.description");
        super.setPermission("lasers.admin");
    }

    @Override
    protected boolean execute(Commands commands, CommandSender sender, String... args) {
        ServerStatsController.showServerStats(sender);
        return true;
    }
}
