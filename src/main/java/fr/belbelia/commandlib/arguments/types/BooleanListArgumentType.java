/*
 * Parses one argument as a comma-separated list of booleans, checking each piece with
 * BooleanArgumentType.parsable and consuming one argument; it adds no auto-completion values.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class BooleanListArgumentType<E extends CommandSender> extends ArgumentType<List<Boolean>, E> {

    private BooleanArgumentType<E> booleanArgumentType;

    public BooleanListArgumentType() {
        // Generics cannot carry List<Boolean> at runtime, so the class object of an empty ArrayList,
        // the list type parse returns, stands in as the type token.
        super((Class<List<Boolean>>)(Class<?>) new ArrayList<Boolean>().getClass());
        this.booleanArgumentType = new BooleanArgumentType<>();
    }

    @Override
    public void parse(ArgumentTypeContext<List<Boolean>, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException {

        String input = argumentsLeft[0];
        List<Boolean> list = new ArrayList<>();

        // String.split drops trailing empty pieces, so "true,false," gives two values, while
        // "true,,false" has an empty piece at index 1 that fails the check.
        String[] splitted = input.split(",");
        for (int i = 0; i < splitted.length; i++) {
            String rawValue = splitted[i];
            if (!BooleanArgumentType.parsable(rawValue)) {
                // The lambda needs an effectively final copy of the loop index; the reported index
                // is zero-based, so "true,yes" reports index 1.
                final int finalI = i;
                context.setError(argumentName -> String.format("~index %d: invalid input~", finalI));
                return;
            }
            list.add(Boolean.parseBoolean(rawValue));
        }

        context.setParsed(list, 1);

    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {

    }

}
