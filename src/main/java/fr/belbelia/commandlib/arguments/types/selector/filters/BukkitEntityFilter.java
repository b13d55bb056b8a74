package fr.belbelia.commandlib.arguments.types.selector.filters;

import fr.belbelia.commandlib.Commands;
import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;

import java.util.Collection;

import org.bukkit.entity.Entity;

/**
 * Base for selector filters such as "type=ZOMBIE": the text after the key is parsed by baseType,
 * then filter narrows the entity collection in place.
 */
public abstract class BukkitEntityFilter<T> {

    private ArgumentType<T, Entity> baseType;
    private ArgumentParseContext parseContext;

    private String key;

    public BukkitEntityFilter(String key,
                              ArgumentType<T, Entity> baseType) {
        this.key = key;
        this.baseType = baseType;

        // Own parse context so the filter's value can be split with delimiters independent of the
        // enclosing selector.
        this.parseContext = new ArgumentParseContext();

        // Initialized once here; initialize can later register the base type with the containing
        // selector's context too.
        this.baseType.initialize(this.parseContext);
    }

    /**
     * Do the actual filtering in this method
     * This method is run after the conversion of the parameter and is thus type safe
     *
     * @param context The Argument Type context
     * @param sender Originator of the command
     * @param entities Entities matching previous ArgumentType checks
     * @param value Value used to check for the filter
     *
     * @return false if an error occurred, true else
     */
    protected abstract boolean filter(ArgumentTypeContext<?, Entity> context, Entity sender,
                                      Collection<? extends Entity> entities,
                                      T value);

    /**
     * Use the base type to convert the main argument and then forward it to the filter
     * This method also handle error messages if the conversion fails (and also handle completion)
     *
     * @param context the Argument Type Context
     * @param sender Originator of the command
     * @param entities Entities matching previous ArgumentType checks
     * @param value Value used to check for the filter
     *
     * @return false if an error occurred (including during the conversion), true else
     */
    public final boolean callFilter(ArgumentTypeContext<?, Entity> context, Entity sender,
                                    Collection<? extends Entity> entities,
                                    String value) {
        // The whole filter value is re-split with this filter's delimiters before parsing.
        String[] arguments = Commands.translateCommandlineWithCustomDelimiters(new String[] { value }, parseContext);

        // A sub context keeps the value's parse state and errors apart from the main argument
        // until merged.
        ArgumentTypeContext<T, Entity> subContext = context.createSubContext(baseType);

        baseType.parse(subContext, sender, arguments);

        if (!subContext.isParsed()) {
            // Propagate the sub context's completion values and error to the parent context
            context.mergeAutoCompletionValues(subContext);

            // Error is prefixed with the filter key, e.g. "filter 'type': <message>", falling back
            // to "error" when the sub context gives none.
            context.setError(argumentName -> String.format("filter '%s': %s",
                    this.key,
                    subContext.getErrorMessage(argumentName).orElse("error")));

            return false;
        }

        T parsedValue = subContext.getParsedValue();

        // Reached only after a successful parse, so parsedValue has type T.
        return filter(context, sender, entities, parsedValue);
    }

    /**
     * Initialize the Parse Context of the containing Entity Selector
     *
     * @param parseContext the Parse Context of the containing Entity Selector
     */
    public void initialize(ArgumentParseContext parseContext) {
        this.baseType.initialize(parseContext);
    }

    /**
     * Used by the Entity Selector with labels matching
     *
     * @return the label name of this filter
     */
    public String getKey() {
        return key;
    }
}
