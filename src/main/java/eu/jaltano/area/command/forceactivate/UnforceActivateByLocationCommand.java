/*
 * Defines a lasers.edit-guarded command that builds a location from three required double
 * coordinates and a world name, then passes it with the sender to AreaForceActivateController to
 * remove forced activation from the area there. Tab completion offers the names of the worlds the
 * server currently has loaded.
 */
package eu.jaltano.area.command.forceactivate;

import eu.jaltano.area.controller.AreaForceActivateController;
import eu.jaltano.common.command.LasersCommand;

import fr.belbelia.commandlib.Commands;
import fr.belbelia.commandlib.arguments.ArgumentType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.generator.WorldInfo;

public class UnforceActivateByLocationCommand extends LasersCommand<CommandSender> {

    /**
     * Argument keys; each string is used to declare, complete and read its argument, so renaming
     * one place alone would break lookups.
     */
    private static final String LOCATION_X = "x";
    private static final String LOCATION_Y = "y";
    private static final String LOCATION_Z = "z";
    private static final String WORLD_NAME = "worldName";

    public UnforceActivateByLocationCommand() {
        super(CommandSender.class, "unforceActivateByLocation", "area.commands.unforce-activate-by-location.description");
        super.setPermission("lasers.edit");
        // Declared as doubles, so fractional coordinates are accepted; the world comes last and is
        // resolved by name.
        super.addArgument(LOCATION_X, true, ArgumentType.doubleOnly());
        super.addArgument(LOCATION_Y, true, ArgumentType.doubleOnly());
        super.addArgument(LOCATION_Z, true, ArgumentType.doubleOnly());
        super.addArgument(WORLD_NAME, true, ArgumentType.worldByName());
    }

    @Override
    public void reloadAutoCompleteValues(CommandSender executor, String[] args, String currentArgumentName) {
        // Coordinates get no suggestions; only the world argument is completed, from the worlds
        // loaded at the moment of typing.
        if (currentArgumentName.equals(WORLD_NAME)) {
            super.setAutoCompleteValuesArg(currentArgumentName, Bukkit.getWorlds().stream().map(WorldInfo::getName).toList());
        }
    }

    @Override
    protected boolean execute(Commands commands, CommandSender commandSender, String... strings) {
        // Each value is read with the same type it was declared with in the constructor.
        double x = super.getArgumentValue(commandSender, LOCATION_X, ArgumentType.doubleOnly());
        double y = super.getArgumentValue(commandSender, LOCATION_Y, ArgumentType.doubleOnly());
        double z = super.getArgumentValue(commandSender, LOCATION_Z, ArgumentType.doubleOnly());
        World world = super.getArgumentValue(commandSender, WORLD_NAME, ArgumentType.worldByName());
        // No rounding to block coordinates happens here, e.g. 10.7, 64, -3.2 stays fractional in
        // the location handed on.
        Location location = new Location(world, x, y, z);
        AreaForceActivateController.unforceActivateAreaByLocation(commandSender, location);
        return true;
    }

}
