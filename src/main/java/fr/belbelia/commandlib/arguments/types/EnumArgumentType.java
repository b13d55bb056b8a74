/*
 * Parses a token into a constant of a given enum by upper-casing it, and offers as completions the
 * constant names that begin with the typed text.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public class EnumArgumentType<T extends Enum<T>, E extends CommandSender> extends ArgumentType<T, E>
{
    private Collection<String> autoCompleteValues;

    public EnumArgumentType(Class<T> clazz)
    {
        super(clazz);
        T[] constants = clazz.getEnumConstants();
        // The names are computed once per instance and stored in a set, so their order is not
        // fixed.
        this.autoCompleteValues = Arrays.stream(constants).map(Enum::name).collect(Collectors.toSet());
    }

    @Override
    public void parse(ArgumentTypeContext<T, E> context, E sender, String[] argumentsLeft)
            throws ArgumentTypeParseException
    {
        String input = argumentsLeft[0];
        // Upper-casing lets input of any case match an upper-case constant name, so "red" finds
        // RED; toUpperCase uses the default locale.
        String inputUpperCase = input.toUpperCase();

        // Filters by prefix on the upper-cased input: "re" offers RED but not GREEN, and empty
        // input offers every name.
        context.addAutoCompletionValues(this.autoCompleteValues.stream().filter(s -> s.startsWith(inputUpperCase)).collect(Collectors.toSet()));

        try
        {
            // Enum.valueOf throws IllegalArgumentException when no constant has exactly that name.
            context.setParsed(Enum.valueOf(super.getClazz(), inputUpperCase));
        }
        catch(IllegalArgumentException ignore)
        {
            context.setError("~invalid value~");
        }
    }

    @Override
    public void initialize(ArgumentParseContext parseContext)
    {
    }
}
