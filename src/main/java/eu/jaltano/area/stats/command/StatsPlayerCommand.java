/*
 * Implements the player stats subcommand with an optional player name argument: without it the
 * sender's own stats are shown, and with it the stats of the named player.
 */
package eu.jaltano.area.stats.command;

import eu.jaltano.area.stats.controller.PlayerStatsController;
import eu.jaltano.common.command.LasersCommand;

import fr.belbelia.commandlib.Commands;
import fr.belbelia.commandlib.arguments.ArgumentType;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class StatsPlayerCommand extends LasersCommand<CommandSender> {

    private static final String PLAYER_ARG = "playerName";

    public StatsPlayerCommand() {
        super(CommandSender.class, "player", "commands.stats.player.description");
        super.addArgument(PLAYER_ARG, false, ArgumentType.playerByName());
    }

    @Override
    protected boolean execute(Commands commands, CommandSender sender, String... args) {
        if (!super.hasArgumentValue(sender, PLAYER_ARG)) {
            PlayerStatsController.showOwnStats(sender);
            return true;
        }
        OfflinePlayer target = super.getArgumentValue(sender, PLAYER_ARG, ArgumentType.playerByName());
        // An offline player may have no known name, so its UUID string is passed instead; the
        // controller thus receives either a name or a UUID as text.
        PlayerStatsController.showOtherStats(sender, target.getName() != null ? target.getName() : target.getUniqueId().toString());
        return true;
    }
}
