/*
 * Resolves a world by its exact name through the Bukkit server and offers the names of all loaded
 * worlds as completions.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class BukkitWorldByNameArgumentType<E extends CommandSender> extends ArgumentType<World, E>
{
    public BukkitWorldByNameArgumentType()
    {
        super(World.class);
    }

    @Override
    public void parse(ArgumentTypeContext<World, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException {
        // Only the first remaining token is read.
        String input = argumentsLeft[0];

        // Completions are added on every call, before the lookup, so they are offered whether or
        // not the input matches.
        List<World> worlds = Bukkit.getWorlds();
        List<String> autoCompletionValues = worlds.stream().map(World::getName).collect(Collectors.toList());
        context.addAutoCompletionValues(autoCompletionValues);

        // Bukkit.getWorld returns null when no loaded world has that name, and that null becomes
        // the error below.
        World parsedWorld = Bukkit.getWorld(input);

        if (parsedWorld == null)
        {
            context.setError(String.format("unknown world '%s'", input));
        } else
        {
            context.setParsed(parsedWorld);
        }
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
    }
}
