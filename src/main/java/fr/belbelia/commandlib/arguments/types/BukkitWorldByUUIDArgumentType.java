/*
 * Resolves a world from a UUID string and offers every loaded world's UID as a completion.
 * Malformed text and a well-formed UUID that matches no world produce different error messages.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class BukkitWorldByUUIDArgumentType<E extends CommandSender> extends ArgumentType<World, E>
{
    public BukkitWorldByUUIDArgumentType()
    {
        super(World.class);
    }

    @Override
    public void parse(ArgumentTypeContext<World, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];

        List<World> worlds = Bukkit.getWorlds();
        // Added before parsing, so completions appear even when the input is invalid.
        context.addAutoCompletionValues(worlds.stream().map(world -> world.getUID().toString()).collect(Collectors.toList()));

        try
        {
            // UUID.fromString throws IllegalArgumentException on malformed text, and the catch
            // below turns that into the invalid UUID error.
            UUID worldUUID = UUID.fromString(input);
            World parsedWorld = Bukkit.getWorld(worldUUID);

            // This is a valid UUID that names no loaded world; the message prints the UUID's
            // canonical text, which may differ from the raw input in letter case.
            if(parsedWorld == null)
                context.setError(String.format("unknown world '%s'", worldUUID));
            else
                context.setParsed(parsedWorld);
        }
        catch(IllegalArgumentException ignore)
        {
            context.setError(String.format("invalid UUID '%s'", input));
        }
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
    }
}
