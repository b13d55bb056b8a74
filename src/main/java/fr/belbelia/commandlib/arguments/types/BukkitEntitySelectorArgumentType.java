/*
 * Parses one argument as an entity selector such as "@e", optionally followed by bracketed
 * key=value filters, and builds tab-completion suggestions for partly typed text. The constructor
 * gathers the labels of the given selectors and registers each filter by key against a private
 * parse context that splits on ','. parse picks the first selector whose match accepts the text
 * before '[', fetches its entities for the sender, then passes each filter piece its value in
 * order; when all succeed, the fetched collection is copied into the result. initialize registers
 * '[' and ']' as delimiters in the caller's parse context.
 */
package fr.belbelia.commandlib.arguments.types;

import fr.belbelia.commandlib.Commands;
import fr.belbelia.commandlib.arguments.ArgumentType;
import fr.belbelia.commandlib.arguments.ArgumentTypeContext;
import fr.belbelia.commandlib.arguments.ArgumentTypeParseException;
import fr.belbelia.commandlib.arguments.context.ArgumentParseContext;
import fr.belbelia.commandlib.arguments.types.selector.AllEntitiesSelector;
import fr.belbelia.commandlib.arguments.types.selector.AllPlayersSelector;
import fr.belbelia.commandlib.arguments.types.selector.BukkitEntitySelector;
import fr.belbelia.commandlib.arguments.types.selector.EntityExecutingSelector;
import fr.belbelia.commandlib.arguments.types.selector.NearestPlayerSelector;
import fr.belbelia.commandlib.arguments.types.selector.RandomPlayerSelector;
import fr.belbelia.commandlib.arguments.types.selector.filters.BukkitEntityFilter;
import fr.belbelia.commandlib.arguments.types.selector.filters.EntityHasPassengersFilter;
import fr.belbelia.commandlib.arguments.types.selector.filters.EntityInVehicleFilter;
import fr.belbelia.commandlib.arguments.types.selector.filters.EntityNameFilter;
import fr.belbelia.commandlib.arguments.types.selector.filters.EntityTypeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.entity.Entity;

/**
 * Parses an entity selector, optionally followed by filters between brackets:
 * <pre>
 *     - <b>@e</b> -> selected entities
 *     - <b>@e[key=value,key=value]</b> -> selected entities, reduced by each filter in turn
 * </pre>
 */
public class BukkitEntitySelectorArgumentType<E extends Entity> extends ArgumentType<ArrayList<Entity>, E> {

    /**
     * Unmodifiable lists of single shared instances, typed to fit the constructor's parameters.
     */
    public static final List<BukkitEntitySelector> AVAILABLE_DEFAULT_SELECTORS =
            Collections.unmodifiableList(Arrays.asList(
                    new AllEntitiesSelector(),
                    new AllPlayersSelector(),
                    new EntityExecutingSelector(),
                    new NearestPlayerSelector(),
                    new RandomPlayerSelector()
            ));

    public static final List<BukkitEntityFilter<?>> AVAILABLE_DEFAULT_FILTERS =
            Collections.unmodifiableList(Arrays.asList(
                    new EntityTypeFilter(),
                    new EntityNameFilter(),
                    new EntityInVehicleFilter(),
                    new EntityHasPassengersFilter()
            ));

    private static final Pattern FILTER_PATTERN = Pattern.compile("^@[^\\[]*\\[(.*)\\]?$");

    private Set<String> labels;
    private List<BukkitEntitySelector> selectors;
    private Map<String, BukkitEntityFilter<?>> filtersByKey;
    /**
     * Separate from the context passed to initialize; it only splits the bracketed filter text and
     * is handed to each filter's initialize.
     */
    private ArgumentParseContext parseContext;

    public BukkitEntitySelectorArgumentType(List<BukkitEntitySelector> selectors, Collection<BukkitEntityFilter<?>> filters) {
        super((Class<ArrayList<Entity>>)(Class<?>) new ArrayList<Entity>().getClass());
        this.filtersByKey = new HashMap<>();
        this.parseContext = new ArgumentParseContext();
        this.selectors = selectors;
        // Labels come from the selectors given to this instance, which the matching loop below
        // also uses.
        this.labels = this.selectors.stream()
                .flatMap(selector -> selector.getLabels().stream())
                .collect(Collectors.toSet());
        initializeParseContext();
        filters.forEach(this::registerFilter);
    }

    private void initializeParseContext() {
        this.parseContext.registerSplitter(',');
    }

    private void registerFilter(BukkitEntityFilter<?> filter) {
        // Each filter configures the private context before being stored by key; a filter whose
        // key is already present replaces the earlier one.
        filter.initialize(parseContext);
        filtersByKey.put(filter.getKey(), filter);
    }

    @Override
    public void parse(ArgumentTypeContext<ArrayList<Entity>, E> context, E sender, String[] argumentsLeft) throws ArgumentTypeParseException {

        String input = argumentsLeft[0];
        // Selector labels are suggested first; they are cleared once a bracketed filter section is
        // found.
        context.addAutoCompletionValues(labels);

        // check if first part is a valid selector
        String selectorName = input;
        if (selectorName.contains("[")) {
            selectorName = selectorName.substring(0, selectorName.indexOf('['));
        }
        BukkitEntitySelector selectorFound = null;
        // The first selector in list order whose match accepts the name wins.
        for (BukkitEntitySelector selector : selectors) {
            if (selector.match(selectorName)) {
                selectorFound = selector;
                break;
            }
        }
        if (selectorFound == null) {
            context.setError(String.format("unknown selector %s", selectorName));
            return;
        }

        // selector parsed successfully --> get selected entities
        Collection<? extends Entity> fetchedEntities = selectorFound.getEntities(sender);

        // apply filters
        Matcher matcher = FILTER_PATTERN.matcher(input);
        if (matcher.find()) {

            context.clearAutoCompletionValues();

            String textBetweenBrackets = matcher.group(1);
            if (textBetweenBrackets.endsWith("]")) {
                textBetweenBrackets = textBetweenBrackets.substring(0, textBetweenBrackets.length() - 1);
            }
            // Splits with this instance's private context, whose only registered splitter is ','.
            String[] filtersText = Commands.translateCommandline(textBetweenBrackets, parseContext);

            // text kept in front of the auto-completion values
            int prefixStartIndex = Math.max(0, input.lastIndexOf(' ') + 1);
            int prefixEndIndex = Math.max(input.indexOf('['),
                    Math.max(input.lastIndexOf('='), input.lastIndexOf(','))) + 1;
            // When a space follows the last '[', '=' or ',', the start would pass the end, so the
            // text from the beginning up to that delimiter is kept.
            if (prefixStartIndex > prefixEndIndex) {
                prefixStartIndex = 0;
            }
            String prefix = input.substring(prefixStartIndex, prefixEndIndex);
            Set<String> foundFilters = new HashSet<>();
            for (int i = 0; i < filtersText.length; i++) {
                boolean isLastValue = i == filtersText.length - 1;
                String text = filtersText[i];
                int firstEqualsIndex = text.indexOf('=');
                // An '=' at index 0 does not count as a value, so the whole piece becomes the key.
                boolean hasValue = firstEqualsIndex > 0;
                String argumentKey = hasValue ? text.substring(0, firstEqualsIndex) : text;
                BukkitEntityFilter<?> filter = getFilter(argumentKey);
                if (filter == null) {
                    // An unknown key in the last piece is treated as partly typed: unused keys
                    // starting with it are suggested before the error is set.
                    if (isLastValue) {
                        fillWithFilters(prefix, context, foundFilters, argumentKey);
                    }
                    context.setError(String.format("unknown filter '%s'", argumentKey));
                    return;
                }
                foundFilters.add(argumentKey);
                // the input ends with ',': autocomplete all remaining filters
                if (isLastValue && input.endsWith(",")) {
                    fillWithFilters(prefix, context, foundFilters, "");
                    context.setError("unexpected char ',' at the end");
                    return;
                }
                // no '=' to retrieve the value
                if (!hasValue) {
                    // A key without '=' suggests the whole input followed by '=' and returns with
                    // neither a parsed value nor an error set.
                    context.addAutoCompletionValues(input + "=");
                    return;
                }
                // value retrieved
                String argumentValue = text.substring(Math.min(firstEqualsIndex + 1, text.length()));
                if (argumentValue.isEmpty() && !text.endsWith("=") && !text.endsWith(argumentKey)) {
                    context.setError(String.format("filter '%s' missing value", argumentKey));
                    return;
                }
                // call the filter
                boolean success = filter.callFilter((ArgumentTypeContext) context, sender, fetchedEntities, argumentValue);
                if (!success) {
                    // failed to call the filter, stop looping through all the filters,
                    // the error -- already set -- will be returned.
                    // before returned, add a prefix to keep the command
                    context.mapAutoCompletionValues(v -> prefix + v);
                    return;
                }
            }
        }

        // A copy of the fetched collection becomes the result, also when no filter section was
        // given.
        context.setParsed(new ArrayList<>(fetchedEntities));

    }

    private BukkitEntityFilter<?> getFilter(String key) {
        return this.filtersByKey.get(key);
    }

    /**
     * Suggests, behind the prefix, each registered key that starts with the typed text and is not
     * yet used; an empty text matches every unused key.
     */
    private void fillWithFilters(String prefix, ArgumentTypeContext<?, E> context, Set<String> foundFilters,
                                 String input) {
        for (String key : filtersByKey.keySet()) {
            if (key.startsWith(input) && !foundFilters.contains(key)) {
                context.addAutoCompletionValues(prefix + key);
            }
        }
    }

    @Override
    public void initialize(ArgumentParseContext parseContext) {
        // Registering the brackets as non-escaped open and close delimiters lets a bracketed
        // filter section containing spaces stay within one argument.
        parseContext.registerDelimiters('[', Collections.singleton(']'), false);
    }

}
