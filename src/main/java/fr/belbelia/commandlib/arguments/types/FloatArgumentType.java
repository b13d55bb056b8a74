/*
 * Parses a single token as a Float and sets a fixed error message when the token is not a number.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.command.CommandSender;

public class FloatArgumentType<E extends CommandSender> extends ArgumentType<Float, E>
{
    public FloatArgumentType()
    {
        super(Float.class);
    }

    @Override
    public void parse(ArgumentTypeContext<Float, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];

        try
        {
            // Float.valueOf rounds to float precision, and a value beyond the float range, such as
            // "1e40", becomes Infinity instead of failing.
            context.setParsed(Float.valueOf(input));
        }
        catch(NumberFormatException ignore)
        {
            context.setError("~invalid value~");
        }
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
    }
}
