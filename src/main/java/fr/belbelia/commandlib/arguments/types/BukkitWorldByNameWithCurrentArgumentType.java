/*
 * Wraps the by-name world type so an entity sender can also type a placeholder that means its own
 * world; any other input is handed to the wrapped type.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.World;
import org.bukkit.entity.Entity;

public class BukkitWorldByNameWithCurrentArgumentType<E extends Entity> extends ArgumentType<World, E>
{
    public static final String CURRENT_PLACEHODLER = "(current)";
    private BukkitWorldByNameArgumentType<E> baseType = new BukkitWorldByNameArgumentType<>();

    public BukkitWorldByNameWithCurrentArgumentType()
    {
        super(World.class);
    }

    @Override
    public void parse(ArgumentTypeContext<World, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];
        // The placeholder is offered on every call, but world names are added only when the input
        // falls through to the wrapped type.
        context.addAutoCompletionValues(CURRENT_PLACEHODLER);

        // An exact, case-sensitive match; the placeholder never reaches the name lookup, so a
        // world with that literal name cannot be chosen here.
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
