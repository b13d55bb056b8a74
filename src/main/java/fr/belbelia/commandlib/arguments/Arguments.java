/*
 * Describes a command's ordered positional arguments and its named flags, and parses a raw token
 * array against them. add returns a new instance holding a lengthened copy of the array and a
 * copied flag map. addFlag, rename, the auto-complete setters and
 * allowLastArgumentToContainsSpaces change the instance in place. apply makes two passes: first it
 * finds flag tokens, parses their values and records every index they used. It then removes those
 * indices and hands the remaining tokens to the positional arguments in order, each taking as many
 * tokens as its context reports. Contexts, errors and the argument being filled are all written
 * into an ArgumentsParseResult.
 */
package fr.belbelia.commandlib.arguments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;

@SuppressWarnings("rawtypes")
public class Arguments<E extends CommandSender> {
    /**
     * Positional arguments in declaration order. add replaces this array with a longer copy
     * instead of resizing it.
     */
    private Argument<?, E>[] arguments;
    /**
     * Keyed by the flag name after its prefix is removed.
     */
    private Map<String, ArgumentFlag<?, E>> flags = new HashMap<>();
    private boolean lastArgumentContainsSpaces;

    private Arguments(Argument<?, E>... arguments) {
        this.lastArgumentContainsSpaces = false;
        this.arguments = arguments;
    }

    private Arguments(Arguments<E> copy) {
        this(copy, copy.arguments);
    }

    /**
     * Flags are copied, so a flag added before a later argument is kept.
     */
    private Arguments(Arguments<E> copy, Argument<?, E>[] newArgs) {
        // The new array is used as given. The flag map is copied by reference, so adding a flag to
        // one instance later does not affect the other, but the flag objects themselves are
        // shared.
        this.arguments = newArgs;
        this.flags.putAll(copy.flags);
        this.lastArgumentContainsSpaces = copy.lastArgumentContainsSpaces;
    }

    public Argument<?, E> getLastArgument() {
        // Throws ArrayIndexOutOfBoundsException when no argument was declared.
        return this.arguments[this.arguments.length - 1];
    }

    public int size() {
        return this.arguments.length;
    }

    /**
     * Changes the Argument object itself. add copies references, so every Arguments built from
     * this one shares that object and sees the new label.
     */
    public void rename(int argumentIndex, String label) {
        this.arguments[argumentIndex].setLabel(label);
    }

    /**
     * Returns the first positional match, or -1 if none. Flags are not searched here, unlike
     * findArgument.
     */
    public int getArgumentIndex(String argumentName) {
        for (int i = 0; i < this.arguments.length; i++) {
            if (this.arguments[i].getLabel().equals(argumentName)) {
                return i;
            }
        }

        return -1;
    }

    public String getLabel(int argumentIndex) {
        return this.arguments[argumentIndex].getLabel();
    }

    public String getLabelFormatted(int argumentIndex) {
        return this.arguments[argumentIndex].format();
    }

    public <V> Arguments<E> add(String firstArg, boolean required, ArgumentType<V, E> type) {
        // The copy keeps the same Argument references and adds one slot for the new argument.
        Argument[] args = Arrays.copyOf(this.arguments, this.arguments.length + 1);
        args[this.arguments.length] = new Argument<>(firstArg, required, type);

        return new Arguments<>(this, args);
    }

    public <V> Arguments<E> add(String firstArg, ArgumentType<V, E> type) {
        return this.add(firstArg, true, type);
    }

    public <V> ArgumentFlag<V, E> addFlag(String flagName, ArgumentType<V, E> type) {
        // The stored key is the name without its prefix. A name that is empty after stripping is
        // rejected, since flag lookup treats an empty name as no flag.
        flagName = ArgumentFlag.removeFlagPrefix(flagName);
        if (flagName.isEmpty()) {
            throw new RuntimeException(String.format("You can't create a flag with an empty name"));
        }

        ArgumentFlag<V, E> flag = new ArgumentFlag<>(flagName, type);
        // A second flag with the same name replaces the first.
        this.flags.put(flagName, flag);
        return flag;
    }

    public void allowLastArgumentToContainsSpaces() {
        this.lastArgumentContainsSpaces = true;
    }

    public void addAutoCompleteValueArg(String argumentName, String value) {
        this.findArgument(argumentName).ifPresent(argumentBase -> argumentBase.addAutoCompleteValue(value));
    }

    public void addAutoCompleteValuesArg(String argumentName, Collection<String> values) {
        this.findArgument(argumentName).ifPresent(argumentBase -> argumentBase.addAutoCompleteValues(values));
    }

    public void addAutoCompleteValue(int argumentIndex, String value) {
        this.arguments[argumentIndex].addAutoCompleteValue(value);
    }

    public void addAutoCompleteValues(int argumentIndex, Collection<String> values) {
        this.arguments[argumentIndex].addAutoCompleteValues(values);
    }

    public void clearAutoCompleteValues(String argumentName) {
        this.findArgument(argumentName).ifPresent(ArgumentBase::clearAutoCompleteValues);
    }

    public List<String> getAutoCompleteValues(String argumentName) {
        return this.findArgument(argumentName)
            .map(ArgumentBase::getAutoCompleteValues)
            .orElse(new ArrayList<>());
    }

    public void setAutoCompleteReloadConstraint(String argumentName, AutoCompleteConstraint autoCompleteConstraint) {
        this.findArgument(argumentName)
            .ifPresent(argumentBase -> argumentBase.autoCompleteReloadConstraint(autoCompleteConstraint));
    }

    public String format() {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < this.arguments.length; i++) {
            str.append(this.arguments[i].format());
            if (i < this.arguments.length - 1) {
                str.append(" ");
            }
        }

        return str.toString();
    }

    /**
     * Positional labels are checked before flags, so a positional argument hides a flag with the
     * same label.
     */
    private Optional<ArgumentBase<?, ?, E>> findArgument(String argumentName) {
        for (int i = 0; i < this.arguments.length; i++) {
            if (this.arguments[i].getLabel().equals(argumentName)) {
                return Optional.of(this.arguments[i]);
            }
        }

        ArgumentFlag<?, E> flag = this.getFlag(argumentName);
        return Optional.ofNullable(flag);
    }

    private ArgumentFlag<?, E> getFlag(String value) {
        String clearedValue = ArgumentFlag.removeFlagPrefix(value);
        if (clearedValue.isEmpty()) {
            return null;
        }

        // When ArgumentFlag.isShortFlag accepts the raw token, the flags are scanned by sub-label,
        // and the first match in the map's iteration order wins. Otherwise the stripped name is
        // looked up directly.
        if (ArgumentFlag.isShortFlag(value)) {
            Optional<ArgumentFlag<?, E>> shortFlagOptional = this.flags.values()
                .stream()
                .filter(flag -> flag.hasSubLabel(clearedValue))
                .findFirst();

            return shortFlagOptional.orElse(null);
        }

        return this.flags.get(clearedValue);
    }

    /**
     * Returns every declared flag that has no non-null parsed value in the snapshot. This includes
     * flags whose value failed to parse.
     */
    public Set<ArgumentBase<?, ?, E>> getUnspecifiedFlags(ArgumentsSnapshot<E> snapshot) {
        return this.flags.values()
            .stream()
            .filter((flag) -> !snapshot.hasValue(flag.getLabel()))
            .collect(Collectors.toSet());
    }

    public ArgumentsParseResult<E> apply(E sender, String[] args) {
        ArgumentsParseResult<E> parseResult = new ArgumentsParseResult<>();

        // First, we search for flags
        Set<Integer> skippedByFlags = new HashSet<>();
        // First pass, over flags only. Tokens of unknown flags are not added to skippedByFlags, so
        // they stay behind as positional tokens.
        for (int i = 0; i < args.length; i++) {
            if (ArgumentFlag.isFlag(args[i])) {
                ArgumentFlag<?, E> flag = this.getFlag(args[i]);
                if (flag == null) {
                    continue;
                }

                // A singleton flag seen a second time stops parsing at once. isAlreadyRegistered
                // only counts an earlier occurrence that parsed a non-null value.
                if (flag.isSingleton() && parseResult.isAlreadyRegistered(flag)) {
                    parseResult.setCurrentArgument(flag, "");
                    parseResult.setError(ArgumentParseErrorType.SINGLETION_MULTIPLE_ASSIGNEMENT);
                    return parseResult;
                }

                skippedByFlags.add(i);
                // An implicit flag takes no value token, and only the flag token itself is
                // skipped.
                if (flag.isImplicit()) {
                    parseResult.setCurrentArgument(null, "");
                    ArgumentTypeContext<?, E> argumentSnapshot = flag.setImplicitValue();
                    parseResult.pushContext(argumentSnapshot);
                } else {
                    // A value flag as the final token has nothing to parse, so it fails with the
                    // flag's empty context.
                    if (i == args.length - 1) {
                        parseResult.setCurrentArgument(flag, "");
                        parseResult.setError(flag, flag.createEmptyContext());
                        return parseResult;
                    }

                    String flagValueStr = args[i + 1];
                    // The flag parser receives every remaining token and reports how many it used.
                    String[] rawValues = Arrays.copyOfRange(args, i + 1, args.length);

                    parseResult.setCurrentArgument(flag, flagValueStr);
                    ArgumentTypeContext<?, E> parseContext = flag.tryParse(sender, rawValues);
                    parseResult.pushContext(parseContext);
                    if (!parseContext.isParsed()) {
                        parseResult.setError(flag, parseContext);
                        return parseResult;
                    }

                    int consumedArgumentCount = parseContext.getConsumedArgumentCount();
                    // Skip the values consumed by the flag
                    for (int j = 0; j < consumedArgumentCount; j++) {
                        skippedByFlags.add(i + 1 + j);
                    }

                    // Together with the loop's own i++, this steps past the flag and its values.
                    // For ["-n","5","x"] with one value used, indices {0,1} are skipped and the
                    // scan resumes at 2.
                    i += consumedArgumentCount;
                }
            }
        }

        String[] argsWithoutFlags = this.removeIndicies(args, skippedByFlags);
        // If the last token was used by a flag, the flag stays the current argument, so the
        // positional pass below does not overwrite it.
        boolean isLastArgumentAFlag = skippedByFlags.contains(args.length - 1);

        // No argument was expected.
        if (this.arguments.length == 0) {
            // With no positional arguments, a trailing empty token clears the current argument.
            // Any other leftover token is not reported as an error.
            if (argsWithoutFlags.length > 0 && argsWithoutFlags[argsWithoutFlags.length - 1].isEmpty()) {
                parseResult.setCurrentArgument(null, "");
            }
            return parseResult;
        }

        if (!isLastArgumentAFlag) {
            parseResult.setCurrentArgument(this.arguments[0], "");
        }

        int argsIndex = 0;
        int argumentTracker = 0;
        // Stops when arguments or tokens run out, whichever comes first. argumentTracker then
        // counts the arguments that parsed.
        for (argumentTracker = 0; argumentTracker < this.arguments.length && argsIndex < argsWithoutFlags.length; argumentTracker++) {
            String argValue = argsWithoutFlags[argsIndex];

            if (!isLastArgumentAFlag) {
                parseResult.setCurrentArgument(this.arguments[argumentTracker], argValue);
            }

            if (this.lastArgumentContainsSpaces && argumentTracker == this.arguments.length - 1) {
                String[] lastArgs = Arrays.copyOfRange(argsWithoutFlags, argumentTracker, argsWithoutFlags.length);
                argValue = String.join(" ", lastArgs);
            }

            // Each argument's parser sees all remaining tokens, not just one, so a single argument
            // can use several tokens.
            String[] rawValues = Arrays.copyOfRange(argsWithoutFlags, argsIndex, argsWithoutFlags.length);
            ArgumentTypeContext<?, E> parseContext = this.arguments[argumentTracker].tryParse(sender, rawValues);
            int consumedArgumentCount = parseContext.getConsumedArgumentCount();

            if (!parseContext.isParsed()) {
                parseResult.setError(this.arguments[argumentTracker], parseContext);
                return parseResult;
            }

            argsIndex += consumedArgumentCount;
            parseResult.pushContext(parseContext);
        }

        // Compares how many arguments parsed with how many are required, not their positions. With
        // three arguments, two required and one token, the tracker ends at 1, and 1 < 2 fails.
        // Math.max keeps the index at 0 when no token existed.
        if (argumentTracker < this.countRequired()) {
            parseResult.setError(ArgumentParseErrorType.NOT_ENOUGH_ARGUMENTS);
            if (!isLastArgumentAFlag) {
                parseResult.setCurrentArgument(this.arguments[Math.max(0, argumentTracker - 1)], "");
            }
            return parseResult;
        }

        // Leftover tokens are an error unless the last argument may contain spaces. For two
        // single-token arguments and tokens ["a","b","c"], argsIndex ends at 2 while three tokens
        // remain in total.
        if (!this.lastArgumentContainsSpaces && argsWithoutFlags.length > argsIndex) {
            parseResult.setError(ArgumentParseErrorType.TOO_MUCH_ARGUMENTS);
            parseResult.setCurrentArgument(this.arguments[argumentTracker - 1], "");
            return parseResult;
        }

        return parseResult;
    }

    /**
     * Indices at or beyond the array's length are dropped first, since a flag may report more
     * consumed tokens than exist. Base length 3 with indices {0,1} gives a one-element result.
     */
    private String[] removeIndicies(String[] base, Collection<Integer> indicies) {
        Set<Integer> filteredIndicies = indicies.stream()
            .filter((i) -> i < base.length)
            .collect(Collectors.toSet());

        String[] result = new String[base.length - filteredIndicies.size()];

        int offset = 0;
        for (int i = 0; i < base.length; i++) {
            if (filteredIndicies.contains(i)) {
                offset++;
            } else {
                result[i - offset] = base[i];
            }
        }

        return result;
    }

    public int countOptional() {
        int count = 0;
        for (int i = 0; i < this.arguments.length; i++) {
            if (!this.arguments[i].isRequired()) {
                count++;
            }
        }

        return count;
    }

    public int countRequired() {
        int count = 0;
        for (int i = 0; i < this.arguments.length; i++) {
            if (this.arguments[i].isRequired()) {
                count++;
            }
        }

        return count;
    }

    public int length() {
        return this.arguments.length;
    }

    /**
     * The varargs constructor with no arguments gives a zero-length array and an empty flag map.
     */
    public static <E extends CommandSender> Arguments<E> empty() {
        return new Arguments<>();
    }

    /**
     * Callback that builds a message from an argument label and its raw value.
     */
    public interface ErrorMessageGenerator {
        String generate(String label, String rawValue);
    }
}
