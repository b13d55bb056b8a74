/*
 * Collects the outcome of Arguments.apply. It holds the snapshot of every pushed context keyed by
 * label, whether and why parsing failed, the failing argument, and the argument being filled with
 * its raw text. The package-private setters are written by the parser. The public per-argument
 * getters pass the argument's label to ArgumentsSnapshot, which throws for a label that was never
 * pushed.
 */
package fr.belbelia.commandlib.arguments;

import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;

public class ArgumentsParseResult<E extends CommandSender> {

    private ArgumentsSnapshot<E> argumentsSnapshot;

    private boolean hasError;
    private ArgumentParseErrorType errorType;
    private ArgumentBase<?, ?, E> argumentInError;

    /**
     * Can be null, for example after an implicit flag or when no positional argument exists.
     */
    private ArgumentBase<?, ?, E> currentArgument;
    private String currentArgumentValue;

    public ArgumentsParseResult() {
        this.argumentsSnapshot = new ArgumentsSnapshot<>();
        this.hasError = false;
    }

    void pushContext(ArgumentTypeContext<?, E> typeContext) {
        this.argumentsSnapshot.pushContext(typeContext);
    }

    boolean isAlreadyRegistered(ArgumentBase<?, ?, E> argument) {
        return this.argumentsSnapshot.hasValue(argument.getLabel());
    }

    /**
     * The failing context is pushed too, so its error message and completions can be read later by
     * label.
     */
    void setError(ArgumentBase<?, ?, E> argumentInError, ArgumentTypeContext<?, E> typeContext) {
        this.argumentInError = argumentInError;
        this.pushContext(typeContext);
        this.setError(ArgumentParseErrorType.ARGUMENT_PARSE_ERROR);
    }

    void setError(ArgumentParseErrorType errorType) {
        this.errorType = errorType;
        this.hasError = true;
    }

    void setCurrentArgument(ArgumentBase<?, ?, E> currentArgument, String currentArgumentValue) {
        this.currentArgument = currentArgument;
        this.currentArgumentValue = currentArgumentValue;
    }

    public ArgumentBase<?, ?, E> getCurrentArgument() {
        return this.currentArgument;
    }

    /**
     * Requires a non-null current argument. Once that argument has a parsed value, its recorded
     * raw tokens, joined with spaces, take precedence over the stored text.
     */
    public String getCurrentArgumentValue() {
        String currentArgumentLabel = this.currentArgument.getLabel();
        if (this.argumentsSnapshot.hasValue(currentArgumentLabel)) {
            return this.argumentsSnapshot.getRawValue(currentArgumentLabel);
        }

        return this.currentArgumentValue;
    }

    public ArgumentsSnapshot<E> getArgumentsSnapshot() {
        return this.argumentsSnapshot;
    }

    public boolean hasError() {
        return this.hasError;
    }

    public ArgumentBase<?, ?, E> getArgumentInError() {
        return this.argumentInError;
    }

    /**
     * Null when no argument failed or none of its contexts was pushed. A pushed failed context
     * still yields its raw text.
     */
    public String getArgumentValueInError() {
        if (this.argumentInError == null) {
            return null;
        }

        String label = this.argumentInError.getLabel();
        if (this.argumentsSnapshot.hasSnapshot(label)) {
            return this.argumentsSnapshot.getRawValue(label);
        }

        return null;
    }

    /**
     * Requires argumentInError to be set. Otherwise getLabel is called on null.
     */
    public boolean hasArgumentValueInErrorParsedAValue() {
        String label = this.argumentInError.getLabel();
        return this.argumentsSnapshot.hasValue(label);
    }

    public ArgumentParseErrorType getErrorType() {
        return this.errorType;
    }

    public Optional<String> getErrorMessage(ArgumentBase<?, ?, E> argument) {
        return this.argumentsSnapshot.getErrorMessage(argument.getLabel());
    }

    public boolean isErrorMessageForced(ArgumentBase<?, ?, E> argument) {
        return this.argumentsSnapshot.isErrorMessageForced(argument.getLabel());
    }

    public String getEditionMessage(ArgumentBase<?, ?, E> argument) {
        return this.argumentsSnapshot.getEditionMessage(argument.getLabel());
    }

    public boolean hasEditionMessage(ArgumentBase<?, ?, E> argument) {
        return this.argumentsSnapshot.hasEditionMessage(argument.getLabel());
    }

    public List<String> getAutoCompletionValues(ArgumentBase<?, ?, E> argument) {
        return this.argumentsSnapshot.getAutoCompletionValues(argument.getLabel());
    }

    public String getRawValues(ArgumentBase<?, ?, E> argument) {
        return this.argumentsSnapshot.getRawValue(argument.getLabel());
    }

}
