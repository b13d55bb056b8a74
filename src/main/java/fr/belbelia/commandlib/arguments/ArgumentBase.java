package fr.belbelia.commandlib.arguments;

import fr.belbelia.commandlib.Command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.bukkit.command.CommandSender;

/**
 * Shared state for positional arguments and flags; T is the concrete subclass so the fluent
 * setters can return it without a cast at the call site.
 */
public abstract class ArgumentBase<V, T extends ArgumentBase<V, T, E>, E extends CommandSender> {

    /**
     * Every key handed out is tracked here so a later label change can be pushed to all of them.
     */
    private List<ArgumentKey<V>> keys = new ArrayList<>();
    protected String label;
    protected boolean required;
    protected ArgumentType<V, E> type;
    protected List<String> autoCompleteValues = new ArrayList<>();
    protected AutoCompleteConstraint autoCompleteConstraint;
    protected String description;
    protected Arguments.ErrorMessageGenerator errorMessageGenerator;

    protected ArgumentBase(String label, boolean required, ArgumentType<V, E> type) {
        this.label = label;
        this.required = required;
        this.type = type;
        this.errorMessageGenerator = Command.DEFAULT_ERROR_MESSAGE_GENERATOR;
    }

    /**
     * Each call creates and records a fresh key rather than reusing one; keys carry the label at
     * the time and follow later renames through setLabel.
     */
    public final ArgumentKey<V> key() {
        ArgumentKey<V> key = new ArgumentKey<>(label, type.getClazz());
        keys.add(key);

        return key;
    }

    public abstract String format();

    public abstract String getDefaultAutoCompleteValue();

    public boolean isRequired() {
        return required;
    }

    protected void setRequired(boolean required) {
        this.required = required;
    }

    protected ArgumentSnapshot<V, E> setValue(String[] rawValues, V value) {
        return new ArgumentSnapshot<>(label, rawValues, value, type);
    }

    /**
     * Used when nothing is left to parse: the snapshot gets a single empty raw value instead of an
     * empty array, so readers of the raw values always find one element.
     */
    protected ArgumentTypeContext<V, E> createEmptyContext() {
        ArgumentTypeContext<V, E> context = (ArgumentTypeContext<V, E>) ArgumentTypeContext.empty();
        context.compileSnapshot(label, new String[]{""}, type);

        return context;
    }

    /**
     * Try to parse the type into an ArgumentTypeContext
     * If the parameters is empty, an empty context will be generated
     * @param sender Dispatched sender
     * @param argumentsLeft Arguments to be parsed
     * @return Parsed context
     */
    protected ArgumentTypeContext<V, E> tryParse(E sender, String[] argumentsLeft) {
        // No input left yields an empty context without calling the type's parser, so parsers
        // never see a zero-length array.
        if (argumentsLeft.length == 0) {
            return createEmptyContext();
        }

        ArgumentTypeContext<V, E> context = new ArgumentTypeContext<>();
        type.parse(context, sender, argumentsLeft);
        int consumedArgumentCount = context.getConsumedArgumentCount();
        // Only the tokens the type reports as consumed are kept as raw values; e.g. with three
        // tokens left and two consumed, the snapshot holds the first two. A count above the array
        // length would make copyOfRange pad with nulls.
        String[] rawValues = Arrays.copyOfRange(argumentsLeft, 0, consumedArgumentCount);
        context.compileSnapshot(label, rawValues, type);

        return context;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Renaming also relabels every key already issued, keeping existing lookups in step with the
     * argument.
     */
    protected void setLabel(String label) {
        this.label = label;
        keys.forEach(key -> key.setLabel(label));
    }

    /**
     * Set the description of the argument
     *
     * @param description Brief description of the argument
     */
    public T description(String description) {
        this.description = description;
        return (T) this;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean hasDescription() {
        return this.description != null;
    }

    /**
     * Set the error message generator of the argument
     *
     * @param errorMessageGenerator Error message generator
     */
    public T argumentErrorMessage(Arguments.ErrorMessageGenerator errorMessageGenerator) {
        this.errorMessageGenerator = errorMessageGenerator;
        return (T) this;
    }

    public Arguments.ErrorMessageGenerator getErrorMessageGenerator() {
        return errorMessageGenerator;
    }

    /**
     * If the AutoComplete value depend on a constraint,
     * use a AutoCompleteConstraint to implement this behavior
     * @param autoCompleteConstraint Constraint to put
     */
    public T autoCompleteReloadConstraint(AutoCompleteConstraint autoCompleteConstraint) {
        this.autoCompleteConstraint = autoCompleteConstraint;
        return (T) this;
    }

    /**
     * Notifies the constraint, if any, that the suggestion list changed; called after each
     * addition except defaultAutoCompleteValue.
     */
    private void updateAutoCompleteValueConstraint() {
        if (this.autoCompleteConstraint != null) {
            this.autoCompleteConstraint.autoCompleteValuesUpdated();
        }
    }

    /**
     * Add a default autocomplete value
     * If you want to override the default autocomplete value,
     * directly set one manually or use the method
     * getDefaultAutoCompleteValue() directly
     */
    public T defaultAutoCompleteValue() {
        // Unlike the other add methods, this does not notify the reload constraint.
        this.autoCompleteValues.add(getDefaultAutoCompleteValue());
        return (T) this;
    }

    /**
     * Add an autocomplete value
     */
    public T addAutoCompleteValue(String value) {
        this.autoCompleteValues.add(value);
        updateAutoCompleteValueConstraint();
        return (T) this;
    }

    public T addAutoCompleteValues(String... values) {
        return addAutoCompleteValues(Arrays.asList(values));
    }

    public T addAutoCompleteValues(Collection<String> values) {
        this.autoCompleteValues.addAll(values);
        updateAutoCompleteValueConstraint();
        return (T) this;
    }

    protected void clearAutoCompleteValues() {
        this.autoCompleteValues.clear();
    }

    /**
     * Returns the live list, so changes made by callers affect this argument directly.
     */
    public List<String> getAutoCompleteValues() {
        return this.autoCompleteValues;
    }

    public T addAutoCompleteValues(AutoCompletor autoCompletor) {
        return addAutoCompleteValues(autoCompletor.getAutoCompleteValues());
    }

    /**
     * Reset the constraint stored of an argument type
     * @param sender Dispatched sender
     */
    public void resetReloadConstraint(CommandSender sender) {
        if (this.autoCompleteConstraint == null) {
            return;
        }

        this.autoCompleteConstraint.reset(sender);
    }

    /**
     * Get argument needs autocomplete reload
     * @return Need to reload
     */
    public boolean canReloadAutoCompleteValues() {
        if (this.autoCompleteConstraint == null) {
            return true;
        }

        return this.autoCompleteConstraint.canReloadAutoCompleteValues();
    }


    /**
     * Equality and hashing use only the label and the concrete class, so two arguments with the
     * same label and class count as the same even if their types differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArgumentBase<?, ?, ?> that = (ArgumentBase<?, ?, ?>) o;
        return Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label);
    }


}
