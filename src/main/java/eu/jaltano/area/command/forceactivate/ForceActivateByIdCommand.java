/*
 * Defines a lasers.edit-guarded command with one required integer area id, which it passes with
 * the sender to AreaForceActivateController.forceActivateArea.
 */
package eu.jaltano.area.command.forceactivate;

import eu.jaltano.area.controller.AreaForceActivateController;
import eu.jaltano.area.service.area.AreaQueryService;
import eu.jaltano.common.command.LasersCommand;

import fr.belbelia.commandlib.Commands;
import fr.belbelia.commandlib.arguments.ArgumentType;

import org.bukkit.command.CommandSender;

public class ForceActivateByIdCommand extends LasersCommand<CommandSender> {

    /**
     * The one key used to declare, complete and read the argument, so the three stay in step.
     */
    private static final String AREA_ID = "area_id";

    public ForceActivateByIdCommand() {
        super(CommandSender.class, "forceActivateById", "area.commands.force-activate-by-id.description");
        super.setPermission("lasers.edit");
        super.addArgument(AREA_ID, true, ArgumentType.integerOnly());
    }

    @Override
    public void reloadAutoCompleteValues(CommandSender executor, String[] args, String currentArgumentName) {
        // Only the id argument gets suggestions, fetched from AreaQueryService each time
        // completion is refreshed, so newly added ids show up.
        if (currentArgumentName.equals(AREA_ID)) {
            super.setAutoCompleteValuesArg(currentArgumentName, AreaQueryService.getInstance().getIDs());
        }
    }

    @Override
    protected boolean execute(Commands commands, CommandSender commandSender, String... strings) {
        // Read with the same integer type it was declared with, so the value arrives already
        // parsed.
        int areaId = super.getArgumentValue(commandSender, AREA_ID, ArgumentType.integerOnly());
        AreaForceActivateController.forceActivateArea(commandSender, areaId);
        return true;
    }

}
