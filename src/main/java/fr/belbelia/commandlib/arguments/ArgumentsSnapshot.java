/*
 * Maps argument labels to the ArgumentTypeContext produced while parsing them, keeping one context
 * per label; a later push for the same label replaces the earlier one. hasSnapshot tells whether a
 * context was pushed, and hasValue whether it also holds a non-null parsed value. The other
 * accessors throw ArgumentNotFoundException for unknown labels.
 */
package fr.belbelia.commandlib.arguments;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.command.CommandSender;

public class ArgumentsSnapshot<E extends CommandSender> {

    private Map<String, ArgumentTypeContext<?, E>> argumentSnapshots;

    ArgumentsSnapshot() {
        this.argumentSnapshots = new HashMap<>();
    }

    void pushContext(ArgumentTypeContext<?, E> context) {
        // The label comes from the compiled ArgumentSnapshot, so compileSnapshot must have run on
        // the context first.
        String label = context.getArgumentSnapshot().getLabel();
        this.argumentSnapshots.put(label, context);
    }

    private ArgumentTypeContext<?, E> getContext(String argumentName) {
        if (!this.hasSnapshot(argumentName)) {
            throw new ArgumentNotFoundException(argumentName);
        }

        return this.argumentSnapshots.get(argumentName);
    }

    public boolean hasSnapshot(String argumentName) {
        return this.argumentSnapshots.containsKey(argumentName);
    }

    public boolean hasValue(String argumentName) {
        // A pushed context whose parsed value is null, such as a failed parse, counts as present
        // but valueless.
        return this.hasSnapshot(argumentName) && this.argumentSnapshots.get(argumentName).getParsedValue() != null;
    }

    public String getRawValue(String argumentName) {
        if (!this.hasSnapshot(argumentName)) {
            throw new ArgumentNotFoundException(argumentName);
        }

        String[] rawValues = this.argumentSnapshots.get(argumentName).getArgumentSnapshot().getRawValues();
        // Tokens are joined with single spaces, so {"hello","world"} gives "hello world".
        return String.join(" ", rawValues);
    }

    public String[] getRawValues(String argumentName) {
        if (!this.hasSnapshot(argumentName)) {
            throw new ArgumentNotFoundException(argumentName);
        }

        return this.argumentSnapshots.get(argumentName).getArgumentSnapshot().getRawValues();
    }

    /**
     * Despite its name, this returns the typed parsed value. The class check is exact equality, so
     * asking for Object.class when the type declares Integer.class throws. A null value passes
     * through cast as null.
     */
    public <T> T getRawValue(E sender, String argumentName, Class<T> typeClazz) {
        if (!this.hasSnapshot(argumentName)) {
            throw new ArgumentNotFoundException(argumentName);
        }

        ArgumentSnapshot<?, E> argumentSnapshot = this.argumentSnapshots.get(argumentName).getArgumentSnapshot();

        Class<?> snapshotClass = argumentSnapshot.getType().getClazz();
        if (!snapshotClass.equals(typeClazz)) {
            throw new ArgumentTypeParseException(String.format(
                "Wrong type given on getValue(CommandSender, String, ArgumentType) [got: %s, expected: %s]",
                typeClazz,
                snapshotClass
            ));
        }

        Object value = argumentSnapshot.getValue();
        return typeClazz.cast(value);
    }

    public Optional<String> getErrorMessage(String argumentName) {
        // getContext throws ArgumentNotFoundException for an unknown label rather than returning
        // empty.
        ArgumentTypeContext<?, E> context = this.getContext(argumentName);

        return context.getErrorMessage(argumentName);
    }

    public boolean isErrorMessageForced(String argumentName) {
        ArgumentTypeContext<?, E> context = this.getContext(argumentName);

        return context.isErrorMessageForced();
    }

    public String getEditionMessage(String argumentName) {
        ArgumentTypeContext<?, E> context = this.getContext(argumentName);

        return context.getEditionMessage();
    }

    public boolean hasEditionMessage(String argumentName) {
        ArgumentTypeContext<?, E> context = this.getContext(argumentName);

        return context.hasEditionMessage();
    }

    public List<String> getAutoCompletionValues(String argumentName) {
        ArgumentTypeContext<?, E> context = this.getContext(argumentName);

        return context.getAutoCompletionValues();
    }

}
