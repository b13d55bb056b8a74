/*
 * Named option argument, always built as not required, written as --label and matched through a
 * set of dash-free short aliases. It can carry an implicit value, which setImplicitValue turns
 * into a parsed context, and a singleton marker that callers read through isSingleton. The static
 * helpers sort raw tokens into short (-x), long (--x) or any flag and strip the dashes.
 * NumberUtils.isParsable is checked first, so a negative number such as -5 stays a value and is
 * not read as a flag.
 */
package fr.belbelia.commandlib.arguments;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.command.CommandSender;

public class ArgumentFlag<V, E extends CommandSender> extends ArgumentBase<V, ArgumentFlag<V, E>, E> {

    public static final String DEFAULT_FORMAT = "--%s";

    private Set<String> subLabels = new HashSet<>();

    private boolean isImplicit = false;
    private V implicitValue;
    private boolean isSingleton = false;


    protected ArgumentFlag(String label, ArgumentType<V, E> type) {
        super(label, false, type);
    }

    /**
     * Replaces the alias set rather than adding to it. Each entry is trimmed and loses a leading -
     * or --, and entries left empty are dropped, so "-" or "--" vanish and " -f " is stored as
     * "f".
     */
    public ArgumentFlag<V, E> shortLabels(String... subLabels) {
        this.subLabels = Arrays.stream(subLabels)
                .map(ArgumentFlag::removeFlagPrefix)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
        return this;
    }

    /**
     * Set the flag to be implicit if it's given
     *
     * @param implicitValue Implicit flag value
     */
    public ArgumentFlag<V, E> implicitValue(V implicitValue) {
        this.implicitValue = implicitValue;
        // The isImplicit flag is set separately from the value, so an implicit value of null still
        // counts as implicit.
        this.isImplicit = true;

        return this;
    }

    /**
     * Set a flag to become singleton.
     */
    public ArgumentFlag<V, E> singleton() {
        this.isSingleton = true;
        return this;
    }

    protected boolean isSingleton() {
        return isSingleton;
    }

    protected boolean isImplicit() {
        return isImplicit;
    }

    /**
     * Builds a parsed context straight from implicitValue without calling the type's parser, using
     * one empty raw token in the same way as ArgumentBase.createEmptyContext.
     */
    protected ArgumentTypeContext<V, E> setImplicitValue() {
        ArgumentTypeContext<V, E> context = new ArgumentTypeContext<>();
        context.setParsed(implicitValue);
        context.compileSnapshot(label, new String[]{""}, type);

        return context;
    }

    /**
     * Only the stored aliases are checked, not the main label, and since aliases hold no dashes
     * the caller must pass a stripped name such as "f".
     */
    public boolean hasSubLabel(String subLabel) {
        return subLabels.contains(subLabel);
    }

    @Override
    public String format() {
        return String.format(DEFAULT_FORMAT, label);
    }

    @Override
    public String getDefaultAutoCompleteValue() {
        return "...";
    }

    /**
     * Non-flag tokens come back trimmed but otherwise unchanged, so "-5" and "---x" are returned
     * as they are, while "--all" gives "all" and "-a" gives "a".
     */
    public static String removeFlagPrefix(String flagName) {
        flagName = flagName.trim();

        if (!isFlag(flagName)) {
            return flagName;
        }
        // Remove '--'
        if (flagName.startsWith("--")) {
            return flagName.substring(2);
            // Remove '-'
        } else {
            return flagName.substring(1);
        }
    }

    // Shortcuts
    public static boolean isShortFlag(String argumentName) {
        // A bare "-" counts as a short flag, because isParsable rejects it, while "-3" and "-1.5"
        // are numbers and do not.
        return !NumberUtils.isParsable(argumentName)
                && argumentName.startsWith("-")
                && !argumentName.startsWith("--");
    }

    /**
     * Needs exactly two leading dashes: "--x" and a bare "--" pass, "---x" fails.
     */
    public static boolean isLongFlag(String argumentName) {
        return !NumberUtils.isParsable(argumentName)
                && argumentName.startsWith("--")
                && !argumentName.startsWith("---");
    }

    /**
     * Equivalent to isShortFlag or isLongFlag: one or two leading dashes on a token that is not
     * numeric.
     */
    public static boolean isFlag(String argumentName) {
        return !NumberUtils.isParsable(argumentName)
                && argumentName.startsWith("-")
                && !argumentName.startsWith("---");
    }


}
