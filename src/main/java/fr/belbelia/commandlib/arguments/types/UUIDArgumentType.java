/*
 * Parses the first remaining token as a UUID and reports malformed text with an error that quotes
 * the input.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public class UUIDArgumentType<E extends CommandSender> extends ArgumentType<UUID, E> {

    public UUIDArgumentType() {
        super(UUID.class);
    }

    @Override
    public void parse(ArgumentTypeContext<UUID, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException {
        String input = argumentsLeft[0];

        try {
            // UUID.fromString throws IllegalArgumentException for text it cannot read as a UUID,
            // and that is caught below.
            UUID parsedUUID = UUID.fromString(input);
            context.setParsed(parsedUUID);
        } catch (IllegalArgumentException e) {
            // The raw input is echoed in the message, for example "invalid UUID 'abc'".
            context.setError(String.format("invalid UUID '%s'", input));
        }
    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {}
}
