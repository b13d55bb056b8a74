/*
 * Splits the first remaining token on commas into a list of strings, without validating the
 * pieces.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;

public class StringListArgumentType<E extends CommandSender> extends ArgumentType<List<String>, E> {

    public StringListArgumentType() {
        super((Class<List<String>>)(Class<?>) Arrays.asList().getClass());
    }

    @Override
    public void parse(ArgumentTypeContext<List<String>, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException {
        String input = argumentsLeft[0];

        // String.split drops trailing empty pieces, so "a,b," gives [a, b]. "a,,b" keeps an empty
        // middle element, and "" gives one empty element.
        String[] splitted = input.split(",");
        // The list is a fixed-size view over the split array.
        List<String> list = Arrays.asList(splitted);

        context.setParsed(list);
    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {}
}
