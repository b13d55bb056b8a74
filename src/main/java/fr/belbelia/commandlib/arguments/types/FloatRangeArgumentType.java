/*
 * Parses a token such as "1:5", or "0:2:10" when increments are allowed, into a FloatRange by
 * splitting on a configured delimiter. Two parts give a step of 1, and three parts are read as
 * start, step and end. Any other part count, or any part that is not a number, sets a plain error.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.command.CommandSender;

public class FloatRangeArgumentType<E extends CommandSender> extends ArgumentType<FloatRange, E>
{
    /**
     * Passed to String.split, so it is a regular expression, and characters such as "." or "|"
     * need escaping.
     */
    private String delimiter;
    private boolean allowIncrements;

    public FloatRangeArgumentType(String delimiter, boolean allowIncrements)
    {
        super(FloatRange.class);
        this.delimiter = delimiter;
        this.allowIncrements = allowIncrements;
    }

    @Override
    public void parse(ArgumentTypeContext<FloatRange, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];
        // With "-" as the delimiter, "-1-5" splits into "", "1" and "5", and that input is
        // rejected whether or not increments are allowed.
        String[] splitted = input.split(delimiter);

        try
        {
            if(splitted.length == 2)
            {
                float min = Float.parseFloat(splitted[0]);
                float max = Float.parseFloat(splitted[1]);
                context.setParsed(new FloatRange(min, max, 1));
            }
            else if(allowIncrements && splitted.length == 3)
            {
                // The middle part is the step: "0:2:10" iterates as 0, 2, 4, 6, 8, 10.
                float min = Float.parseFloat(splitted[0]);
                float inc = Float.parseFloat(splitted[1]);
                float max = Float.parseFloat(splitted[2]);
                context.setParsed(new FloatRange(min, max, inc));
            }
            else
                context.setError();
        }
        catch(NumberFormatException e)
        {
            context.setError();
        }
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
    }
}
