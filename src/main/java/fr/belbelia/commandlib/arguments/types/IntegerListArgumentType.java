/*
 * Splits the first remaining token on commas and parses every piece as an int. The first piece
 * that fails sets an error naming its zero-based index, and the list is set only when all pieces
 * parse.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

public class IntegerListArgumentType<E extends CommandSender> extends ArgumentType<List<Integer>, E> {

    public IntegerListArgumentType() {
        // The class of an empty Arrays.asList list serves as the type token. The cast through
        // Class<?> bridges the erased generic type.
        super((Class<List<Integer>>)(Class<?>) Arrays.asList().getClass());
    }

    @Override
    public void parse(ArgumentTypeContext<List<Integer>, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException {
        String input = argumentsLeft[0];

        // String.split drops trailing empty pieces, so "1,2," gives two values. "1,,2" keeps an
        // empty middle piece, which fails at index 1, and "" fails at index 0.
        String[] splitted = input.split(",");
        Integer[] values = new Integer[splitted.length];
        for (int i = 0; i < splitted.length; i++) {
            String rawValue = splitted[i];
            try {
                int value = Integer.parseInt(rawValue);
                values[i] = value;
            } catch (NumberFormatException e) {
                int finalI = i;
                // The index is zero-based: "1,x,3" reports "index 1".
                context.setError(argumentName -> String.format("~index %d: invalid value~", finalI));
                return;
            }
        }

        // Arrays.asList wraps the array, so the result is fixed-size.
        context.setParsed(Arrays.asList(values));
    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {}
}
