/*
 * Positional command argument that shows its label as <label> when required and [label] when
 * optional, so a required "player" prints "<player>", and uses that same text as its default
 * autocomplete suggestion.
 */
package fr.belbelia.commandlib.arguments;

import org.bukkit.command.CommandSender;

public class Argument<V, E extends CommandSender> extends ArgumentBase<V, Argument<V, E>, E> {

    protected static final String DEFAULT_OPTIONAL_FORMAT = "[%s]";
    protected static final String DEFAULT_REQUIRED_FORMAT = "<%s>";

    protected Argument(String label, boolean required, ArgumentType<V, E> type) {
        super(label, required, type);
    }

    /**
     * Shorthand constructor that makes the argument required.
     */
    protected Argument(String label, ArgumentType<V, E> type) {
        this(label, true, type);
    }

    @Override
    public String format() {
        if (required) {
            return String.format(DEFAULT_REQUIRED_FORMAT, label);
        }
        return String.format(DEFAULT_OPTIONAL_FORMAT, label);
    }

    @Override
    public String getDefaultAutoCompleteValue() {
        return format();
    }
}
