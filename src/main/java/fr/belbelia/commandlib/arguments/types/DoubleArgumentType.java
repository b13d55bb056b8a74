/*
 * Parses a single token as a Double and sets a fixed error message when the token is not a number.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.command.CommandSender;

public class DoubleArgumentType<E extends CommandSender> extends ArgumentType<Double, E>
{
    public DoubleArgumentType()
    {
        super(Double.class);
    }

    @Override
    public void parse(ArgumentTypeContext<Double, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];

        try
        {
            // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity", and it trims
            // surrounding whitespace.
            context.setParsed(Double.valueOf(input), 1);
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
