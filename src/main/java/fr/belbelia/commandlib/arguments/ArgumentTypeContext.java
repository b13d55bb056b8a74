/*
 * Holds the outcome of parsing one argument: either a parsed value or an error-message function,
 * plus how many raw tokens it used, its auto-completion suggestions and an optional edition
 * message. A parser fills it through setParsed or one of the setError overloads. compileSnapshot
 * then freezes the label, raw tokens and parsed value into an ArgumentSnapshot, and
 * ArgumentsSnapshot files the context under that label. A new context starts unparsed and
 * consuming one token. empty() also presets a generic error, so an untouched context reads as
 * failed.
 */
package fr.belbelia.commandlib.arguments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

public class ArgumentTypeContext<T, E extends CommandSender> {
    private boolean parsed;
    /**
     * The error text is a function of the argument name, so it is built only when a label is
     * supplied. Null means no message at all, and getErrorMessage then returns empty.
     */
    private Function<String, String> errorMessage;
    private boolean isErrorMessageForced;
    private String editionMessage;
    private List<String> autoCompletionValues;

    private T parsedValue;
    /**
     * Arguments.apply advances its token index by this count. A parser that reads three tokens
     * must report 3, or the extra tokens are treated as later arguments.
     */
    private int consumedArgumentCount;
    private ArgumentSnapshot<T, E> argumentSnapshot;

    ArgumentTypeContext() {
        this.parsed = false;
        this.consumedArgumentCount = 1;
        this.autoCompletionValues = new ArrayList<>();
        this.isErrorMessageForced = false;
    }

    /**
     * Returns a fresh empty() context, so it starts failed and carries the generic error.
     */
    public <V> ArgumentTypeContext<V, E> createSubContext(ArgumentType<V, E> type) {
        return ArgumentTypeContext.empty();
    }

    public void setEditionMessage(String editionMessage) {
        this.editionMessage = editionMessage;
    }

    /**
     * Sets the message to the empty string rather than null, so hasEditionMessage becomes true.
     * clearAutoCompletionValues is what resets it to null.
     */
    public void overrideErrorMessage() {
        this.editionMessage = "";
    }

    public String getEditionMessage() {
        return this.editionMessage;
    }

    public boolean hasEditionMessage() {
        return this.editionMessage != null;
    }

    public void mergeAutoCompletionValues(ArgumentTypeContext<?, ?> other) {
        this.mergeAutoCompletionValues(other, (v) -> v);
    }

    /**
     * Mapped values are gathered into a set, so duplicates coming from the other context collapse
     * and their order is unspecified. They are then appended, and values already present here are
     * not deduplicated. If the other context has no values, nothing is called and the edition
     * message is left as it was.
     */
    public void mergeAutoCompletionValues(ArgumentTypeContext<?, ?> other, Function<String, String> valueMapper) {
        List<String> values = other.getAutoCompletionValues();
        if (!values.isEmpty()){
            this.addAutoCompletionValues(values.stream().map(valueMapper).collect(Collectors.toSet()));
        }
    }

    /**
     * Allows the ArgumentType to manually change the way that its sub arguments
     * are displayed
     */
    public void mapAutoCompletionValues(Function<String, String> valueMapper) {
        // Swaps in a new list, so a list obtained earlier from getAutoCompletionValues no longer
        // reflects this context.
        this.autoCompletionValues = this.autoCompletionValues.stream()
            .map(valueMapper)
            .collect(Collectors.toList());
    }

    public void addAutoCompletionValues(String... completionValues) {
        this.addAutoCompletionValues(Arrays.asList(completionValues));
    }

    /**
     * Adding completions also calls overrideErrorMessage, so any added value, even an empty
     * collection, makes hasEditionMessage true.
     */
    public void addAutoCompletionValues(Collection<String> completionValues) {
        this.autoCompletionValues.addAll(completionValues);
        this.overrideErrorMessage();
    }

    public void clearAutoCompletionValues() {
        this.autoCompletionValues.clear();
        this.editionMessage = null;
    }

    public List<String> getAutoCompletionValues() {
        // Returns the live list, so changes made by the caller change this context.
        return this.autoCompletionValues;
    }

    public void setError(String errorMessage) {
        this.setError(errorMessage, 1);
    }

    public void setError(String errorMessage, int consumedArgumentCount) {
        this.setError(errorMessage, consumedArgumentCount, false);
    }

    public void setError(String errorMessage, int consumedArgumentCount, boolean isErrorMessageForced) {
        // The fixed text is wrapped in a function that ignores the argument name.
        this.setError((s) -> errorMessage, consumedArgumentCount, isErrorMessageForced);
    }

    public void setError(Function<String, String> errorMessage) {
        this.setError(errorMessage, 1);
    }

    public void setError(Function<String, String> errorMessage, int consumedArgumentCount) {
        this.setError(errorMessage, consumedArgumentCount, false);
    }

    /**
     * Marks the context failed but leaves parsedValue as it was, so a value from an earlier
     * setParsed is still visible through getParsedValue and hasValue.
     */
    public void setError(Function<String, String> errorMessage, int consumedArgumentCount, boolean isErrorMessageForced) {
        this.parsed = false;
        this.errorMessage = errorMessage;
        this.consumedArgumentCount = consumedArgumentCount;
        this.isErrorMessageForced = isErrorMessageForced;
    }

    /**
     * The parsed value is captured at call time, so later setParsed calls do not reach the
     * snapshot. This must run before the context is pushed into ArgumentsSnapshot, which reads the
     * label from this snapshot.
     */
    void compileSnapshot(String label, String[] rawValues, ArgumentType<T, E> type) {
        this.argumentSnapshot = new ArgumentSnapshot<>(label, rawValues, this.parsedValue, type);
    }

    public void setError() {
        this.setError(1);
    }

    public void setError(int consumedArgumentCount) {
        this.setError(consumedArgumentCount, false);
    }

    /**
     * Fails without a message: the error function is cleared, so getErrorMessage yields empty.
     */
    public void setError(int consumedArgumentCount, boolean isErrorMessageForced){
        this.parsed = false;
        this.errorMessage = null;
        this.consumedArgumentCount = consumedArgumentCount;
        this.isErrorMessageForced = isErrorMessageForced;
    }

    public void setConsumedArgumentCount(int consumedArgumentCount) {
        this.consumedArgumentCount = consumedArgumentCount;
    }

    public void setParsed(T value) {
        this.setParsed(value, 1);
    }

    /**
     * Leaves errorMessage untouched, so a message set before a later success can still be read.
     */
    public void setParsed(T value, int consumedArgumentCount) {
        this.parsed = true;
        this.parsedValue = value;
        this.consumedArgumentCount = consumedArgumentCount;
    }

    public boolean isParsed() {
        return this.parsed;
    }

    public Optional<String> getErrorMessage(String argumentName) {
        if (this.errorMessage == null) {
            return Optional.empty();
        }

        return Optional.of(this.errorMessage.apply(argumentName));
    }

    public boolean isErrorMessageForced() {
        return this.isErrorMessageForced;
    }

    public T getParsedValue() {
        return this.parsedValue;
    }

    public ArgumentSnapshot<T, E> getArgumentSnapshot() {
        return this.argumentSnapshot;
    }

    public int getConsumedArgumentCount() {
        return this.consumedArgumentCount;
    }

    /**
     * The default error names the argument. For a label "amount", getErrorMessage returns "~amount
     * error~".
     */
    static <T, E extends CommandSender> ArgumentTypeContext<T, E> empty() {
        ArgumentTypeContext<T, E> context = new ArgumentTypeContext<>();
        context.setError((argumentName) -> String.format("~%s error~", argumentName));

        return context;
    }
}
