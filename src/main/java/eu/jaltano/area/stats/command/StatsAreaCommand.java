/*
 * Implements the area stats subcommand, restricted to the lasers.admin permission, with an
 * optional integer area id. With an id, the id goes straight to the area stats controller; without
 * one, the command finds the area containing the sender's location, so it works only for entity
 * senders and refuses console senders.
 */
package eu.jaltano.area.stats.command;

import eu.jaltano.area.exception.NoAreaFoundException;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.area.stats.controller.AreaStatsController;
import eu.jaltano.common.command.LasersCommand;
import eu.jaltano.common.message.TranslationUtils;

import fr.belbelia.commandlib.Commands;
import fr.belbelia.commandlib.arguments.ArgumentType;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.RemoteConsoleCommandSender;
import org.bukkit.entity.Entity;

public class StatsAreaCommand extends LasersCommand<CommandSender> {

    private static final String AREA_ID_ARG = "id";

    public StatsAreaCommand() {
        super(CommandSender.class, "area", "commands.stats.area.description");
        super.setPermission("lasers.admin");
        // The id argument is optional (false), so execute must check whether a value was given
        // before reading it.
        super.addArgument(AREA_ID_ARG, false, ArgumentType.integerOnly());
    }

    @Override
    public void reloadAutoCompleteValues(CommandSender executor, String[] args, String currentArgumentName) {
        if (currentArgumentName.equals(AREA_ID_ARG)) {
            // Tab completion offers every known area id, but only while the id argument is the one
            // being typed.
            super.setAutoCompleteValuesArg(currentArgumentName, AreaQueryService.getInstance().getIDs());
        }
    }

    @Override
    protected boolean execute(Commands commands, CommandSender sender, String... args) {
        if (!super.hasArgumentValue(sender, AREA_ID_ARG)) {
            // No ID specified: try to use player's current location
            if (sender instanceof ConsoleCommandSender || sender instanceof RemoteConsoleCommandSender) {
                TranslationUtils.sendTranslatedMessage(sender, "errors.command.unavailable_in_console");
                return true;
            }
            // Any sender that is neither a console nor an entity has no location to look up, so it
            // gets the same unavailable-in-console message.
            if (sender instanceof Entity entity) {
                try {
                    // A NoAreaFoundException raised when no area covers the entity's location is
                    // caught here and sent to the sender as a translated message.
                    int areaId = AreaQueryService.getInstance().findUnloadedAreaByLocation(entity.getLocation()).getAreaId();
                    AreaStatsController.showAreaStats(sender, areaId);
                } catch (NoAreaFoundException e) {
                    TranslationUtils.sendExceptionMessage(sender, e);
                }
            } else {
                TranslationUtils.sendTranslatedMessage(sender, "errors.command.unavailable_in_console");
            }
            return true;
        }
        // Reached only when an id was given; the id is not checked against known areas here and is
        // passed on as is.
        int areaId = super.getArgumentValue(sender, AREA_ID_ARG, ArgumentType.integerOnly());
        AreaStatsController.showAreaStats(sender, areaId);
        return true;
    }
}
