/*
 * Parses the first remaining token as an IntegerRange by splitting it on a configurable delimiter.
 * Two parts give min and max with a step of 1. Three parts give min, step and max, but only when
 * increments are allowed. Any other part count or a non-integer part sets the default error.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.command.CommandSender;

public class IntegerRangeArgumentType<E extends CommandSender> extends ArgumentType<IntegerRange, E> {

    /**
     * Passed to String.split, so it is read as a regular expression.
     */
    private String delimiter;
    /**
     * Controls whether the three-part form with a step is accepted.
     */
    private boolean allowIncrements;

    public IntegerRangeArgumentType(String delimiter, boolean allowIncrements) {
        super(IntegerRange.class);
        this.delimiter = delimiter;
        this.allowIncrements = allowIncrements;
    }

    @Override
    public void parse(ArgumentTypeContext<IntegerRange, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException {
        String input = argumentsLeft[0];

        String[] splitted = input.split(this.delimiter);
        try {
            // With delimiter ":", "1:5" becomes IntegerRange(1, 5, 1).
            if (splitted.length == 2) {
                int min = Integer.parseInt(splitted[0]);
                int max = Integer.parseInt(splitted[1]);

                context.setParsed(new IntegerRange(min, max, 1));
            } else if (allowIncrements && splitted.length == 3) {
                int min = Integer.parseInt(splitted[0]);
                int inc = Integer.parseInt(splitted[1]);
                int max = Integer.parseInt(splitted[2]);

                context.setParsed(new IntegerRange(min, max, inc));
            } else {
                // Reached for one part, more than three parts, or three parts when increments are
                // disabled.
                context.setError();
            }
        } catch (NumberFormatException e) {
            context.setError();
        }
    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {}
}
