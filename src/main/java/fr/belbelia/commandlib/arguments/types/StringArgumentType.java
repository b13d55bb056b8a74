/*
 * Accepts the first remaining token unchanged as a String.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.command.CommandSender;

public class StringArgumentType<E extends CommandSender> extends ArgumentType<String, E> {


    public StringArgumentType() {
        super(String.class);
    }

    @Override
    public void parse(ArgumentTypeContext<String, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException {
        // Any text, including an empty string, is accepted, so this type never sets an error.
        String input = argumentsLeft[0];
        context.setParsed(input);
    }

    @Override
    public void initialize(ArgumentParseContext context) {

    }
}
