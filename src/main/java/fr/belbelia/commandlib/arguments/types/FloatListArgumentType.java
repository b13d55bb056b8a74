/*
 * Parses one comma-separated token into a list of Floats and fails at the first piece that is not
 * a number, giving that piece's index in the message.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

public class FloatListArgumentType<E extends CommandSender> extends ArgumentType<List<Float>, E>
{
    public FloatListArgumentType()
    {
        // The runtime class of an Arrays.asList result serves as this type's class, cast through
        // Class<?> because a generic List class literal cannot be written.
        super((Class<List<Float>>)(Class<?>) Arrays.asList(new Object[0]).getClass());
    }

    @Override
    public void parse(ArgumentTypeContext<List<Float>, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];
        // String.split drops trailing empty pieces, so "1,2," gives two values, while "1,,2" keeps
        // an empty piece that fails to parse.
        String[] splitted = input.split(",");
        Float[] values = new Float[splitted.length];

        int i = 0;
        for(String rawValue : splitted)
        {
            try
            {
                float value = Float.parseFloat(rawValue);
                values[i++] = value;
            }
            catch(NumberFormatException ignore)
            {
                // Since i only grows on success, it holds the failing piece's index: "1,x,3"
                // reports index 1.
                int finalI = i;
                context.setError(argumentName -> String.format("~index %d: invalid value~", finalI));
                return;
            }
        }

        context.setParsed(Arrays.asList(values));
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
    }
}
