/*
 * Defines a lasers.edit-guarded command with no arguments that asks AreaForceActivateController to
 * force-activate the area at the sender's own location.
 */
package eu.jaltano.area.command.forceactivate;

import eu.jaltano.area.controller.AreaForceActivateController;
import eu.jaltano.common.command.LasersCommand;

import fr.belbelia.commandlib.Commands;

import org.bukkit.command.CommandSender;

public class ForceActivateByCommandSenderLocation extends LasersCommand<CommandSender> {

    public ForceActivateByCommandSenderLocation() {
        super(CommandSender.class, "forceActivateByCommandSenderLocation", "area.commands.force-activate-by-command-sender-location.description");
        super.setPermission("lasers.edit");
    }

    @Override
    protected boolean execute(Commands commands, CommandSender commandSender, String... strings) {
        // The sender itself is passed, not a location, so working out where it stands is left to
        // the controller.
        AreaForceActivateController.forceActivateAreaByCommandSenderLocation(commandSender);
        return true;
    }

}
