/*
 * Wraps the UUID world type so an entity sender can also enter a placeholder that stands for its
 * own world; any other input is passed unchanged to the wrapped type.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.World;
import org.bukkit.entity.Entity;

public class BukkitWorldByUUIDWithCurrentArgumentType<E extends Entity> extends ArgumentType<World, E>
{
    public static final String CURRENT_PLACEHODLER = "(current)";
    private BukkitWorldByUUIDArgumentType<E> baseType = new BukkitWorldByUUIDArgumentType<>();

    public BukkitWorldByUUIDWithCurrentArgumentType()
    {
        super(World.class);
    }

    @Override
    public void parse(ArgumentTypeContext<World, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];
        // Offered on every call; UIDs are added only when the input falls through to the wrapped
        // type, which also produces any error.
        context.addAutoCompletionValues(CURRENT_PLACEHODLER);

        // This check comes first, so the placeholder never reaches UUID parsing and never triggers
        // its invalid UUID error.
        if(input.equals(CURRENT_PLACEHODLER))
            context.setParsed(sender.getWorld());
        else
            baseType.parse(context, sender, argumentsLeft);
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
        baseType.initialize(parseContext);
    }
}
