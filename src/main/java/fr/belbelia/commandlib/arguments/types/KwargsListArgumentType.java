/*
 * Parses a list by splitting the first remaining token on a separator and delegating every piece
 * to a base ArgumentType through its own sub-context. The first piece that fails passes its
 * auto-completion values up, sets an indexed error wrapping the piece's message, and ends parsing.
 * The list is set only when all pieces succeed.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

public class KwargsListArgumentType<T, E extends CommandSender> extends ArgumentType<List<T>, E> {

    /**
     * Element type used for each piece. Its sender type E matches this type's.
     */
    private ArgumentType<T, E> baseType;
    /**
     * Passed to String.split, so it is read as a regular expression, and trailing empty pieces are
     * dropped.
     */
    private String separator;

    public KwargsListArgumentType(ArgumentType<T, E> baseType, String separator) {
        super((Class<List<T>>)(Class<?>) Arrays.asList().getClass());
        this.baseType = baseType;
        this.separator = separator;
    }

    @Override
    public void parse(ArgumentTypeContext<List<T>, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException {
        String input = argumentsLeft[0];

        List<T> list = new ArrayList<>();

        String[] splitted = input.split(this.separator);
        for (int i = 0; i < splitted.length; i++) {
            String rawValue = splitted[i];

            // A fresh sub-context per piece keeps each element's parsed value and error separate.
            ArgumentTypeContext<T, E> subContext = context.createSubContext(baseType);

            // Each piece is passed as a one-element array, since the base type reads only index 0.
            baseType.parse(subContext, sender, new String[]{rawValue});
            if (!subContext.isParsed()) {
                int finalI = i;
                // Done before setError so completions gathered for the failing piece reach the
                // outer context.
                context.mergeAutoCompletionValues(subContext);
                // The index is zero-based and the element's own message is appended, or "error"
                // when it has none, as in "index 2: ...".
                context.setError(argumentName -> String.format("index %d: %s", finalI, subContext.getErrorMessage(argumentName).orElse("error")));
                return;
            }

            list.add(subContext.getParsedValue());
        }

        // toArray returns Object[], so the fixed-size list from Arrays.asList needs an unchecked
        // cast back to List<T>.
        context.setParsed((List<T>) Arrays.asList(list.toArray()));
    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {}
}
