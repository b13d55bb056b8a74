/*
 * Parses one argument as a boolean, accepting "true" or "false" in any letter case and consuming
 * exactly one argument; the static parsable check is also used by the list type.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.command.CommandSender;

public class BooleanArgumentType<E extends CommandSender> extends ArgumentType<Boolean, E> {

    public BooleanArgumentType() {
        super(Boolean.class);
    }

    @Override
    public void parse(ArgumentTypeContext<Boolean, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException {

        String input = argumentsLeft[0];
        // Suggestions are added before validation, so they are offered even when the input is
        // rejected.
        context.addAutoCompletionValues("true", "false");
        if (!BooleanArgumentType.parsable(input)) {
            context.setError("~invalid input~");
            return;
        }
        // parseBoolean ignores case as well, so "TRUE" yields true.
        context.setParsed(Boolean.parseBoolean(input), 1);

    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {

    }

    public static boolean parsable(String input) {
        return input.equalsIgnoreCase("true") || input.equalsIgnoreCase("false");
    }

}
