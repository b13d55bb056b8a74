/*
 * Parses the first remaining token as a signed 32-bit Integer and sets a fixed error message when
 * the text is not a valid int.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import org.bukkit.command.CommandSender;

public class IntegerArgumentType<E extends CommandSender> extends ArgumentType<Integer, E> {

    public IntegerArgumentType() {
        super(Integer.class);
    }

    @Override
    public void parse(ArgumentTypeContext<Integer, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException {
        String input = argumentsLeft[0];

        try {
            // Integer.valueOf rejects decimals and out-of-range text such as "2147483648" with
            // NumberFormatException. Both cases land in the catch.
            Integer value = Integer.valueOf(input);
            context.setParsed(value);
        } catch (NumberFormatException e) {
            // A fixed message is used here, unlike the formatted messages of the list types.
            context.setError("~invalid value~");
        }
    }

    @Override
    public void initialize(ArgumentParseContext context) {}

}
