package fr.belbelia.commandlib.arguments;

import org.bukkit.command.CommandSender;

/**
 * Holds one parsed argument: its label, the raw tokens it consumed, the parsed value and its type.
 * The getters are package-private, and the raw array is stored as passed, not copied.
 */
public class ArgumentSnapshot<V, E extends CommandSender> {

    private String label;
    private String[] rawValues;
    private V value;
    private ArgumentType<V, E> type;

    ArgumentSnapshot(String label, String[] rawValues, V value, ArgumentType<V, E> type) {
        this.label = label;
        this.rawValues = rawValues;
        this.value = value;
        this.type = type;
    }

    String getLabel() {
        return label;
    }

    String[] getRawValues() {
        return rawValues;
    }

    V getValue() {
        return value;
    }

    ArgumentType<V, E> getType() {
        return type;
    }
}
