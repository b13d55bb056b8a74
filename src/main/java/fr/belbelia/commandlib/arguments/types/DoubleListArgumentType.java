/*
 * Parses one comma-separated token into a list of Doubles, stopping at the first piece that is not
 * a number and reporting that piece's index.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

public class DoubleListArgumentType<E extends CommandSender> extends ArgumentType<List<Double>, E>
{
    public DoubleListArgumentType()
    {
        // The runtime class of an Arrays.asList result serves as this type's class, cast through
        // Class<?> because a generic List class literal cannot be written.
        super((Class<List<Double>>)(Class<?>) Arrays.asList(new Object[0]).getClass());
    }

    @Override
    public void parse(ArgumentTypeContext<List<Double>, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];
        // String.split drops trailing empty pieces, so "1,2," gives two values, while "1,,2" keeps
        // an empty middle piece that then fails to parse.
        String[] splitted = input.split(",");
        Double[] values = new Double[splitted.length];

        int i = 0;
        for(String rawValue : splitted)
        {
            try
            {
                double value = Double.parseDouble(rawValue);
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

        // Arrays.asList returns a fixed-size list backed by the values array.
        context.setParsed(Arrays.asList(values));
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
    }
}
