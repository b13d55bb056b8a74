package fr.belbelia.commandlib.arguments;

import fr.belbelia.commandlib.arguments.autocompletors.EnumAutoCompletor;
import fr.belbelia.commandlib.arguments.autocompletors.IntegerRangeAutoCompletor;

import java.util.Collection;

/**
 * Base of the completors; subclasses decide what a TAB press offers, and the static factories are
 * the usual way to build them.
 */
public abstract class AutoCompletor {

    /**
     * Create an {@link AutoCompletor} from integer range
     * @param min minimum integer (inclusive)
     * @param max maximum integer (inclusive)
     * @return a new integer range {@link AutoCompletor}
     */
    public static IntegerRangeAutoCompletor intRange(int min, int max) {
        return new IntegerRangeAutoCompletor(min, max);
    }

    /**
     * Create an {@link AutoCompletor} from integer range
     * @param min minimum integer
     * @param max maximum integer
     * @param minInclusive true to include minimum value
     * @param maxExclusive true to exclude maximum value
     * @return a new integer range {@link AutoCompletor}
     */
    public static IntegerRangeAutoCompletor intRange(int min, int max, boolean minInclusive, boolean maxExclusive) {
        // The flag names differ from each other: one says whether min is kept, the other whether
        // max is dropped.
        return new IntegerRangeAutoCompletor(min, max, minInclusive, maxExclusive);
    }

    /**
     * Create an {@link AutoCompletor} from the given enum values
     * @param enumClass enum class
     * @param <T> enum class type
     * @return a new enum {@link AutoCompletor}
     */
    public static <T extends Enum<T>> EnumAutoCompletor fromEnum(Class<T> enumClass) {
        return new EnumAutoCompletor(enumClass);
    }

    /**
     * Get the list of values that can be used when the user types '{@code <TAB>}'
     * @return the auto-complete values
     */
    public abstract Collection<String> getAutoCompleteValues();

}
